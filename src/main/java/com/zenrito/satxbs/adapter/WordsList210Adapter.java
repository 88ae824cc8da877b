package com.zenrito.satxbs.adapter;

import android.content.Context;

import com.zenrito.satxbs.net.bean.WordsList210;

import java.util.List;

/**
 * The word-list entries of the vocabulary tab, one name per row.
 */
public class WordsList210Adapter extends NameListAdapter<WordsList210.Data> {

    public WordsList210Adapter(Context context) {
        super(context);
    }

    /**
     * Each answer holds the whole list, so it replaces the rows shown (a refresh calls this again).
     */
    public void addItem(List<WordsList210.Data> data) {
        // Clearing first makes a second answer replace the rows instead of being appended after
        // the old ones.
        items.clear();
        items.addAll(data);
        // Redraws every row, since any of them may have changed.
        notifyDataSetChanged();
    }

    @Override
    protected String getName(WordsList210.Data item) {
        return item.getName();
    }
}
