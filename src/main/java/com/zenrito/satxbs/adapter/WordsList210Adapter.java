package com.zenrito.satxbs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrito.satxbs.R;
import com.zenrito.satxbs.net.bean.WordsList210;

import java.util.ArrayList;
import java.util.List;

/**
 * The word-list entries of the vocabulary tab, one name per row.
 */
public class WordsList210Adapter extends BaseAdapter {
    private Context context;
    private List<WordsList210.Data> items = new ArrayList<>();

    public WordsList210Adapter(Context context) {
        this.context = context;
    }

    /**
     * Each answer holds the whole list, so it replaces the rows shown (a refresh calls this again).
     */
    public void addItem(List<WordsList210.Data> data) {
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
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
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_reading_lessions, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_lession_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tvName.setText(items.get(position).getName());
        return convertView;
    }

    private static class ViewHolder {
        private TextView tvName;
    }
}
