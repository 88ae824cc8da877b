/*
 * Flat list adapter that mixes two kinds of row, separators and regular rows, each with its own
 * layout. The caller builds the list in display order with addSeparatorItem and addItem. A
 * separator's position is recorded when it is added, and getItemViewType looks that position up to
 * choose the layout. Nothing is ever removed or reordered, so the recorded positions stay valid.
 */
package com.zenrito.satxbs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrito.satxbs.R;
import com.zenrito.satxbs.net.bean.DataItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Passages of one paper: regular rows (view type 0) under separator rows (view type 1) that name
 * the part, reading or writing and language.
 */
public class RealQuestionExpadnAdapter extends BaseAdapter {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;

    private Context context;
    private List<DataItem.Item> items = new ArrayList<>();
    /**
     * Positions that hold separators; they stay correct only because items are appended and never
     * removed or reordered.
     */
    private Set<Integer> separatorPositions = new HashSet<>();

    public RealQuestionExpadnAdapter(Context context) {
        this.context = context;
    }

    public void addItem(DataItem.Item item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void addSeparatorItem(DataItem.Item item) {
        // The separator's position is the list size before the add: with 3 items already present
        // it is recorded as 3.
        separatorPositions.add(items.size());
        items.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return separatorPositions.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two distinct values getItemViewType returns, since the list sizes its
        // per-type recycling pools from this count.
        return 2;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tvName;
        if (convertView == null) {
            // Each view type has its own row layout; the list recycles rows per type.
            boolean separator = getItemViewType(position) == TYPE_SEPARATOR;
            convertView = LayoutInflater.from(context).inflate(separator
                    ? R.layout.item_real_question_separator : R.layout.item_real_question_passage, parent, false);
            tvName = (TextView) convertView.findViewById(separator ? R.id.tv_separator_name : R.id.tv_passage_name);
            // The tag is the name view itself, whichever of the two layouts it came from.
            convertView.setTag(tvName);
        } else {
            tvName = (TextView) convertView.getTag();
        }
        // Both kinds of row show only the item's name.
        tvName.setText(items.get(position).getName());
        return convertView;
    }
}
