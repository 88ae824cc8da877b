/*
 * A segmented tab bar. setSegmentText rebuilds a horizontal LinearLayout holding one equally
 * weighted TextView per string, with dividers between them, and attaches it to this frame. Nothing
 * appears until that call, because init builds the layout but does not add it. Tapping a segment
 * marks it selected, which drives its selector drawables, and then reports its index to the
 * listener. setSegmentTextSize only affects segments that already exist, so it must be called
 * after setSegmentText.
 */
package com.zenrito.satxbs.view.widght;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrito.satxbs.R;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class SATTitleButtonView extends FrameLayout {
    private LinearLayout linearLayout;
    private List<TextView> tv_list;
    private List<String> texts;
    private onSegmentViewClickListener mListener;

    public void setOnSegmentViewClickListener(onSegmentViewClickListener mListener) {
        this.mListener = mListener;
    }

    public interface onSegmentViewClickListener {
        void onSegmentViewClick(View view, int position);
    }

    public SATTitleButtonView(Context context) {
        super(context);
        init();
    }

    public SATTitleButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        linearLayout = new LinearLayout(getContext());
        // Divider padding is 50 raw pixels, not scaled by screen density.
        linearLayout.setDividerPadding(50);
        linearLayout.setDividerDrawable(getResources().getDrawable(R.drawable.shape_divider_titile));
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        linearLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tv_list = new ArrayList<>();
    }

    public void setSegmentTextSize(int size) {
        for (TextView t : tv_list) {
            t.setTextSize(size);
        }
    }

    public void setSegmentText(List<String> segmentTexts) {
        // Keeps the caller's list itself, so if the caller later changes that list, the index
        // reported on a click changes too.
        texts = segmentTexts;
        // Removes the layout from this frame and empties it of the old segments.
        removeAllViews();
        linearLayout.removeAllViews();
        tv_list.clear();
        for (final String text : texts) {
            TextView t = new TextView(getContext());
            // A zero width with weight 1 gives every segment an equal share of the bar's width.
            t.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            t.setText(text);
            // The color selector is parsed once per segment; if parsing fails, that segment keeps
            // the default text color.
            XmlPullParser xrp = getResources().getLayout(R.layout.segment_text_color_selector);
            ColorStateList csl;
            try {
                csl = ColorStateList.createFromXml(getResources(), xrp);
                t.setTextColor(csl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            t.setGravity(Gravity.CENTER);
            t.setBackgroundResource(R.drawable.segment_textview_type_selector);
            t.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // indexOf means duplicate labels all select and report the first matching
                    // index.
                    setSegmentSelectedIndex(texts.indexOf(text));
                    if (null != mListener) {
                        mListener.onSegmentViewClick(v, texts.indexOf(text));
                    }
                }
            });
            tv_list.add(t);
            linearLayout.addView(t);
        }
        addView(linearLayout);
        invalidate();
    }

    /**
     * An index outside the segment range deselects every segment.
     */
    public void setSegmentSelectedIndex(int positon) {
        for (int i = 0; i < tv_list.size(); i++) {
            if (i == positon) {
                tv_list.get(i).setSelected(true);
            } else {
                tv_list.get(i).setSelected(false);
            }
        }
    }
}
