/*
 * Shows the answer choices of one word question in a RecyclerView. Each item is a string holding
 * an option letter and its text, joined by "><". onBindViewHolder splits that string into letter
 * and text, and a tap on the text calls the registered listener with the position and the question
 * count last passed to addItem. getItemOption and getAnswer translate between positions 0 to 4,
 * the letters A to E and the stored choice text.
 */
package com.zenrito.satxbs.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrito.satxbs.R;

import java.util.ArrayList;
import java.util.List;

public class WordTestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private List<String> items = new ArrayList<>();
    private Fragment mFragment;
    /**
     * Overwritten by every addItem call, so every click callback receives the value from the most
     * recent call.
     */
    private int mExaminationCount;
    /**
     * Stays null until setOnItemClickListener is called, and taps are ignored until then.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position, int index);
    }

    public WordTestAdapter(Fragment fragment){
        this.mFragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent with attachToRoot false, so the layout params come from the
        // RecyclerView while the RecyclerView does the attaching.
        View infoView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recycler_item, parent, false);
        return new ExaminationInfoHolder(infoView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ExaminationInfoHolder infoHolder = (ExaminationInfoHolder) holder;
        // Each item must contain "><". For "B><banana", split gives ["B", "banana"], so tvOption
        // shows B and tvExamination shows banana; an item without the separator has no index 1 and
        // throws.
        if (items != null && !items.isEmpty()) {
            // 分隔文本
            infoHolder.tvExamination.setText(items.get(position).split("><")[1]);
            infoHolder.tvOption.setText(items.get(position).split("><")[0]);
            // Only the text view is clickable. The listener captures the position bound here, and
            // a rebind installs a fresh listener.
            infoHolder.tvExamination.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null)
                        mOnItemClickListener.onItemClick(v, position, mExaminationCount);
                }
            });
        }
    }

    // 设置监听器
    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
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

    /**
     * Appends one choice and redraws the whole list; the order of the calls fixes each choice's
     * position and therefore its letter.
     */
    public void addItem(String item, int examinationCount) {
        this.items.add(item);
        this.mExaminationCount = examinationCount;
        notifyDataSetChanged();
    }

    public String getItemOption(int position){
        String option = "";
        // Positions outside 0 to 4 match no case and return the empty string.
        switch (position){
            case 0:
                option = "A";
                break;
            case 1:
                option = "B";
                break;
            case 2:
                option = "C";
                break;
            case 3:
                option = "D";
                break;
            case 4:
                option = "E";
                break;
        }
        return option;
    }

    /**
     * Matches A to E, the letters that getItemOption produces; unknown letters return an empty
     * string, and a letter past the list size throws.
     */
    public String getAnswer(String answer){
        // Example: with items "A><apple", "B><banana" and "C><cat", getAnswer("C") returns cat.
        // The text after the separator is returned, not the letter, and a null answer throws.
        return answer.equals("A") ? items.get(0).split("><")[1] :
                answer.equals("B") ? items.get(1).split("><")[1] :
                        answer.equals("C") ? items.get(2).split("><")[1] :
                                answer.equals("D") ? items.get(3).split("><")[1] :
                                        answer.equals("E") ? items.get(4).split("><")[1] : "";
    }
}
