/*
 * Backs a RecyclerView list of ExamTime entries, with one text row per entry showing its
 * getDengmao_time value. Entries are appended one at a time through addItem, and each call redraws
 * the whole list. A click on a row's text passes the view, the row position and the bound ExamTime
 * to the listener given to setOnItemClickListener, if one has been set.
 */
package com.zenrito.satxbs.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrito.satxbs.R;
import com.zenrito.satxbs.net.bean.ExamTime;

import java.util.ArrayList;
import java.util.List;

public class ExamTimeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Stays null until setOnItemClickListener is called, and row clicks are ignored while it is
     * null.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener     = null;
    private Activity mActivity;
    /**
     * Starts empty, so getItemCount returns 0 before the first addItem.
     */
    private List<ExamTime> items       = new ArrayList<>();

    public ExamTimeAdapter(Activity activity) {
        mActivity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View infoView  = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_exam_item, parent, false);
        return new ExaminationInfoHolder(infoView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ExaminationInfoHolder infoHolder = (ExaminationInfoHolder) holder;
        // The text and click handler are bound only when there is data; items is never null here,
        // because it is initialised at declaration and only ever appended to.
        if (items != null && !items.isEmpty()) {
            infoHolder.tvItem.setText(items.get(position).getDengmao_time());

            infoHolder.tvItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, position,items.get(position));
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addItem(ExamTime data) {
        // notifyDataSetChanged rebinds every visible row, not just the appended one.
        items.add(data);
        notifyDataSetChanged();
    }

    private class ExaminationInfoHolder extends RecyclerView.ViewHolder {
        private TextView tvItem;

        public ExaminationInfoHolder(View view) {
            super(view);
            tvItem = (TextView) view.findViewById(R.id.tv_item);
        }
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position , ExamTime time);
    }
}
