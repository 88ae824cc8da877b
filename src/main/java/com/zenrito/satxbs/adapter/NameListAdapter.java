/*
 * Base list adapter that shows one text row per item; each subclass fills the protected items list
 * and chooses the text an item shows. Rows are recycled through a ViewHolder stored as the view's
 * tag, so the layout is inflated and searched once per row view rather than once per bind.
 */
package com.zenrito.satxbs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrito.satxbs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of one name each (item_reading_lessions); a subclass says which name an item shows.
 */
public abstract class NameListAdapter<T> extends BaseAdapter {
    private Context context;
    /**
     * Subclasses change this list and then call notifyDataSetChanged themselves; the base class
     * only reads it.
     */
    protected List<T> items = new ArrayList<>();

    protected NameListAdapter(Context context) {
        this.context = context;
    }

    protected abstract String getName(T item);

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
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_reading_lessions, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_lession_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The text is set on every bind because a recycled row still shows its previous item.
        viewHolder.tvName.setText(getName(items.get(position)));
        return convertView;
    }

    private static class ViewHolder {
        private TextView tvName;
    }
}
