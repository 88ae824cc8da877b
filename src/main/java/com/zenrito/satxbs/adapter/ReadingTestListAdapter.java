/*
 * Lists reading tests, and each row shows a title and a non-interactive grid with one lock or
 * unlock icon per sub-entry status. addItem appends entries. For every bind, getView turns the
 * row's statuses into icon maps with getImageList and builds a fresh SimpleAdapter for the row's
 * grid.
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
import com.zenrito.satxbs.net.bean.ReadingTestList;
import com.zenrito.satxbs.util.Utillity;
import com.zenrito.satxbs.view.widght.NoScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReadingTestListAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Appended to by addItem and emptied only by removeAll.
     */
    private List<ReadingTestList.ResultBean> items = new ArrayList<>();
    /**
     * Only the adapter built by the most recent getView call is kept here; each row's grid holds
     * its own adapter.
     */
    private SimpleAdapter gridViewAdapter;

    public ReadingTestListAdapter(Activity activity) {
        this.activity = activity;
    }

    public void addItem(List<ReadingTestList.ResultBean> data) {
        items.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Each status string is converted with Utillity.convertStringToInt: only 1 gives the unlocked
     * icon, and anything else gives the locked icon. For example, ["1","0","2"] gives unlock,
     * lock, lock. A null list returns null rather than an empty list.
     */
    private List<Map<String, Object>> getImageList(List<String> list) {
        List<Map<String, Object>> loves = null;
        if (null != list) {
            loves = new ArrayList<>();
            for (String status : list) {
                Map<String, Object> map = new HashMap<>();
                if (Utillity.convertStringToInt(status) == 1) {
                    map.put("image", R.drawable.reading_test_unlock);
                } else {
                    map.put("image", R.drawable.reading_test_lock);
                }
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
            // The grid is made non-clickable, unpressed and disabled once at inflation, and
            // recycled rows keep these settings.
            viewHolder.gridView.setClickable(false);
            viewHolder.gridView.setPressed(false);
            viewHolder.gridView.setEnabled(false);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ReadingTestList.ResultBean bean = items.get(position);
        viewHolder.tvTitle.setText(bean.getName());

        // A row whose item has no sub-entries gets an empty grid, so a recycled row keeps no
        // previous item's icons.
        if (null != bean.getSublist() && bean.getSublist().size() != 0) {
            List<Map<String, Object>> list = getImageList(bean.getSublist());
            // SimpleAdapter binds each map's "image" value, a drawable resource id, to the
            // R.id.love view in every grid cell.
            String[] strings = new String[]{"image"};
            int[] resource = new int[]{R.id.love};
            gridViewAdapter = new SimpleAdapter(activity, list, R.layout.layout_reading_test_list_love, strings, resource);
            viewHolder.gridView.setAdapter(gridViewAdapter);
        } else {
            viewHolder.gridView.setAdapter(null);
        }
        return convertView;
    }

    /**
     * Clears every test entry and refreshes the list.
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
