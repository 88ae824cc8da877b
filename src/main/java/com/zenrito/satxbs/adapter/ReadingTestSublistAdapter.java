/*
 * Shows the same title-and-icon-grid rows as the test list, but each row's icons come from a count
 * instead of a list of statuses. getView converts the entry's count string into that many unlocked
 * icons, or a single locked icon when the count is zero. A new SimpleAdapter is built for the
 * row's grid on every bind. addItem appends entries and removeAll clears them.
 */
package com.zenrito.satxbs.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zenrito.satxbs.R;
import com.zenrito.satxbs.net.bean.ReadingTestSublist;
import com.zenrito.satxbs.util.Utillity;
import com.zenrito.satxbs.view.widght.NoScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReadingTestSublistAdapter extends BaseAdapter {
    private Activity activity;
    private List<ReadingTestSublist.ResultBean> items = new ArrayList<>();
    private SimpleAdapter gridViewAdapter;

    public ReadingTestSublistAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Appends, so calling it twice with the same data shows every entry twice.
     */
    public void addItem(List<ReadingTestSublist.ResultBean> data) {
        items.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Converts a count into icon maps: "3" gives three unlocked icons, and "0" gives one locked
     * icon. A count that converts to a negative number runs the loop zero times and gives an empty
     * grid. The result is never null.
     */
    private List<Map<String, Object>> getImageList(String size) {
        List<Map<String, Object>> loves = new ArrayList<>();
        if (Utillity.convertStringToInt(size) == 0) {
            Map<String, Object> map = null;
            map = new HashMap<>();
            map.put("image", R.drawable.reading_test_lock);
            loves.add(map);
        } else {
            // The count string is converted again on each loop check, and each check yields the
            // same bound.
            for (int i = 0; i < Utillity.convertStringToInt(size); i++) {
                Map<String, Object> map = null;
                map = new HashMap<>();
                map.put("image", R.drawable.reading_test_unlock);
                loves.add(map);
            }
        }
        return loves;

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.layout_reading_test_list, null);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_reading_test_list);
            viewHolder.gridView = (NoScrollGridView) convertView.findViewById(R.id.grid_view_reading_test_list);
            viewHolder.gridView.setClickable(false);
            viewHolder.gridView.setPressed(false);
            viewHolder.gridView.setEnabled(false);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ReadingTestSublist.ResultBean bean = items.get(position);
        viewHolder.tvTitle.setText(bean.getName());
        // No null or empty check is needed here, because getImageList always returns a list.
        List<Map<String, Object>> list = getImageList(bean.getCount());
        String[] strings = new String[]{"image"};
        int[] resource = new int[]{R.id.love};
        gridViewAdapter = new SimpleAdapter(activity, list, R.layout.layout_reading_test_list_love, strings, resource);
        viewHolder.gridView.setAdapter(gridViewAdapter);
        return convertView;
    }

    /**
     * Clears every entry and refreshes the list.
     */
    public void removeAll() {
        items.clear();
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        private TextView tvTitle;
        private NoScrollGridView gridView;
    }
}
