package com.zenrito.satxbs.adapter;

import android.content.Context;

import com.zenrito.satxbs.net.bean.ReadingLessions;

import java.util.List;

/**
 * Reading lessons, one name per row.
 */
public class ReadingLessionsAdapter extends NameListAdapter<ReadingLessions.Data> {

    public ReadingLessionsAdapter(Context context) {
        super(context);
    }

    /**
     * Appends; call removeAll first for a fresh load.
     */
    public void addItem(List<ReadingLessions.Data> data) {
        // data must not be null; ArrayList.addAll throws on null.
        items.addAll(data);
        notifyDataSetChanged();
    }

    public void removeAll() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    protected String getName(ReadingLessions.Data item) {
        return item.getName();
    }
}
