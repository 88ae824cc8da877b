/*
 * Lists plain word strings in a RecyclerView. addItem appends the given strings and redraws, and
 * onBindViewHolder puts each string into its row's text view unchanged. getItems returns the live
 * list, so callers read or edit the words directly and must call notifyDataSetChanged to show
 * their edits.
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

public class WordsTestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private List<String> items = new ArrayList<>();
    private Fragment mFragment;

    public List<String> getItems() {
        return items;
    }

    public WordsTestAdapter(Fragment fragment){
        this.mFragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View infoView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recycler_word_item, parent, false);
        // Rows can take focus neither from keys nor from touch, so focus stays with the other
        // views on the screen.
        infoView.setFocusable(false);
        infoView.setFocusableInTouchMode(false);
        return new ExaminationInfoHolder(infoView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ExaminationInfoHolder infoHolder = (ExaminationInfoHolder) holder;
        if (items != null && !items.isEmpty()) {
            // Rewritten on every bind, so a recycled holder never keeps the word of its previous
            // position.
            infoHolder.tvExamination.setText(items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private class ExaminationInfoHolder extends RecyclerView.ViewHolder {
        private TextView tvExamination;

        public ExaminationInfoHolder(View view) {
            super(view);
            tvExamination = (TextView) view.findViewById(R.id.tv_item);
        }
    }

    /**
     * Appends to the existing words rather than replacing them, so a second call with the same
     * list shows each string twice.
     */
    public void addItem(List<String> data) {
        this.items.addAll(data);
        notifyDataSetChanged();
    }

}
