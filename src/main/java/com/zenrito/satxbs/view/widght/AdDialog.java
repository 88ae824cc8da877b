/*
 * Shows a full-width dialog holding a swipeable carousel of ad images, with a circle page
 * indicator. The constructor first builds one page per Ad in initViews, because the adapter reads
 * that list. It then sizes the pager in init, which already shows the dialog, and afterwards sets
 * the dismiss bridge, the content view and the window width. Tapping an image dismisses the dialog
 * and reports that ad's index in the list. Touching the transparent parent layout also dismisses
 * it.
 */
package com.zenrito.satxbs.view.widght;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenrito.satxbs.R;
import com.zenrito.satxbs.net.bean.Ad;
import com.zenrito.satxbs.net.service.FrescoManager;
import com.zenrito.satxbs.util.DisplayUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class AdDialog {
    private Context mContext;
    private Dialog mDialog;
    private OnSplashImageClick mListener;
    private ViewPager viewpager;
    /**
     * Pages built once in initViews and indexed by pager position; the adapter hands out these
     * same View instances, never new ones.
     */
    private List<View> views;
    private OnDismissListener mDismiss;

    public void setOnSplashClickListener(OnSplashImageClick listener) {
        this.mListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.mDismiss = listener;
    }

    public AdDialog(Context context, int edgeheight, final List<Ad> adList) {
        this.mContext = context;
        initViews(adList);
        mDialog = new Dialog(mContext, R.style.homespashstyle);
        View view = View.inflate(mContext, R.layout.dialog_home_splash, null);
        viewpager = (ViewPager) view.findViewById(R.id.viewpager);
        // Keeps up to three pages on each side of the current one attached, so with few ads every
        // page stays inflated.
        viewpager.setOffscreenPageLimit(3);
        viewpager.setPageMargin(10);
        // Forwards touches on the whole root view to the pager, so a swipe that starts outside the
        // pager's narrower bounds still pages it.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return viewpager.dispatchTouchEvent(event);
            }
        });

        viewpager.setAdapter(new MyAdapter());


        CirclePageIndicator indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        indicator.setViewPager(viewpager);
        indicator.setCentered(true);
        LinearLayout parent_layout_parent_transparent = (LinearLayout) view.findViewById(R.id.layout_parent_transparent);
        parent_layout_parent_transparent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                // Returns false so the touch is not consumed after the dismiss.
                return false;
            }
        });

        init(edgeheight);
        // Both dismiss() and a platform cancel end in this listener, so the optional callback
        // fires however the dialog closes.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mDismiss != null) {
                    mDismiss.onDismiss();
                }
            }
        });
        mDialog.setContentView(view);

        // Width is forced to the screen width only after the content view is set; the height stays
        // as the window attributes give it.
        WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
        params.width = DisplayUtils.getScreenWidth(mContext);
        mDialog.getWindow().setAttributes(params);


    }

    /**
     * An empty list gives zero pages. Images load through FrescoManager with animation autoplay,
     * so animated images start on their own.
     */
    private void initViews(final List<Ad> adList) {
        views = new ArrayList<>();
        for (final Ad ad : adList) {
            View inflate = View.inflate(mContext, R.layout.fliper_item, null);
            SimpleDraweeView img = (SimpleDraweeView) inflate.findViewById(R.id.img);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (mListener != null) {
                        // indexOf uses equals, so if two ads compare equal, both report the index
                        // of the first one.
                        mListener.onSplashClick(adList.indexOf(ad));
                    }
                }
            });
            FrescoManager.loadUrl(ad.getImg()).autoPlayAnimations(true)
                    .into(img);
            views.add(inflate);
        }
    }


    /**
     * Pages are the prebuilt views, so isViewFromObject is a plain identity check.
     */
    class MyAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            // The same View is re-added whenever its page comes back, which only works because
            // destroyItem has removed it from the container first; a view that still has a parent
            // cannot be added again.
            container.addView(views.get(position), 0);
            return view;
        }
    }

    /**
     * The pager is sized to a 5:7 width-to-height image. For example, with density 1 and a
     * 360-pixel-wide screen, the width is 300, the height 420 and the top margin 39 (79/2
     * truncated). If edgeheight is 400, then 420 + 39 > 400, so the height becomes 400 - 109 = 291
     * and the width 291*5/7 = 207.
     */
    private void init(int edgeheight) {
        final int imageWidth = DisplayUtils.getScreenWidth(mContext) - DisplayUtils.dp2px(mContext, 60);
        final int imageHeight = (int) (imageWidth * 7.0 / 5);
        final int topMargin = DisplayUtils.dp2px(mContext, 79) / 2;
        final int leftMargin = DisplayUtils.dp2px(mContext, 60) / 2;
        int width, height;
        if (imageHeight + topMargin > edgeheight) {
            int differ = DisplayUtils.dp2px(mContext, 30 + 79);//底部距离
            height = edgeheight - differ;
            width = (int) (height * 5.0 / 7);
        } else {
            width = imageWidth;
            height = imageHeight;
        }
        LinearLayout.LayoutParams paraParent = new LinearLayout.LayoutParams(width, height);
        paraParent.topMargin = topMargin;
        paraParent.leftMargin = leftMargin;
        viewpager.setLayoutParams(paraParent);
        // The dialog is shown here, before the constructor has set its content view and width.
        show();
    }

    public void show() {
        if (mDialog != null) {
            // Any exception thrown by show is printed and swallowed, so the constructor does not
            // fail because of it.
            try {
                mDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void dismiss() {
        // Dismisses only when the dialog is showing, so the image click and the outside touch can
        // both call this without harm.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public interface OnSplashImageClick {
        void onSplashClick(int position);
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
