/*
 * Backs a RecyclerView of answer choices for one exam question. Each item is a single string that
 * holds an option label and its text, separated by "><". onBindViewHolder splits the string,
 * putting the part before the separator in tv_option and the part after it in tv_item. addItem
 * appends a choice and also records a question count. A click on a choice's text reports its
 * position and that count to the registered listener.
 */
package com.zenrito.satxbs.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrito.satxbs.R;

import java.util.ArrayList;
import java.util.List;

public class ExaminationInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Null until setOnItemClickListener is called, and clicks are dropped while it is null.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener     = null;
    /**
     * Every addItem call overwrites this value. It therefore holds the count passed with the most
     * recent item, and all rows report that same count.
     */
    private int mExaminationCount;
    private List<String> items       = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View infoView  = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recycler_item, parent, false);
        return new ExaminationInfoHolder(infoView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ExaminationInfoHolder infoHolder = (ExaminationInfoHolder) holder;
        if (items != null && !items.isEmpty()) {
            // Each item must contain "><". For example, "A><Paris" puts "Paris" here and "A" in
            // tvOption, because split yields ["A", "Paris"].
            infoHolder.tvExamination.setText(items.get(position).split("><")[1]);
            infoHolder.tvExamination.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, position, mExaminationCount);
                    }
                }
            });
            infoHolder.tvOption.setText(items.get(position).split("><")[0]);
        }
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Appending refreshes the whole list. The count argument replaces the stored one rather than
     * adding to it.
     */
    public void addItem(String data, int examinationCount) {
        items.add(data);
        mExaminationCount = examinationCount;
        notifyDataSetChanged();
    }

    /**
     * Maps positions 0 to 4 onto the letters A to E. Any other position, including a negative one,
     * falls through the switch and returns an empty string.
     */
    public String getItemOption(int position) {
        String item = "";
        switch (position) {
            case 0:
                item = "A";
                break;
            case 1:
                item = "B";
                break;
            case 2:
                item = "C";
                break;
            case 3:
                item = "D";
                break;
            case 4:
                item = "E";
                break;
        }

        return item;
    }

    private class ExaminationInfoHolder extends RecyclerView.ViewHolder {

        private TextView tvExamination;
        private TextView tvOption;

        public ExaminationInfoHolder(View view) {
            super(view);
            tvExamination = (TextView) view.findViewById(R.id.tv_item);
            tvOption = (TextView) view.findViewById(R.id.tv_option);
        }
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position, int examinationCount);
    }
}
