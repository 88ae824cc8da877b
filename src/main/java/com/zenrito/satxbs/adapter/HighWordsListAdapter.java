/*
 * Backs an expandable list of word groups with a frequency beside each group and each child word.
 * The constructor flattens the bean list into parallel group-name and group-frequency lists, plus
 * two maps keyed by group name that hold each group's child names and child frequencies. Counts,
 * labels and child lookups go through mParent and then the maps, but lock icons are read from
 * mData at the same indices, so all these collections must stay index-aligned. removeAll clears
 * every collection together and then refreshes the list.
 */
package com.zenrito.satxbs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrito.satxbs.R;
import com.zenrito.satxbs.net.bean.HighWordsList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HighWordsListAdapter extends BaseExpandableListAdapter {
    /**
     * Held by reference, not copied, so removeAll also empties the list the caller passed in.
     */
    private List<HighWordsList.DataBean.ListBean> mData;
    private Context context;
    private List<String> mParent = new ArrayList<>();
    private List<String> mFrequency = new ArrayList<>();
    private Map<String, List<String>> map = new HashMap<>();
    private Map<String, List<String>> subFrequency = new HashMap<>();
    /**
     * Only a lock value exactly equal to "1" shows the lock icon; any other string hides it.
     */
    private static final String LOCK = "1"; // 代表锁

    public HighWordsListAdapter(Context context, List<HighWordsList.DataBean.ListBean> data) {
        this.context = context;
        this.mData = data;

        for (int i = 0; i < data.size(); i++) {
            mParent.add(data.get(i).getName());
            mFrequency.add(data.get(i).getFrequency());
            List<String> childNames = new ArrayList<>();
            for (int j = 0; j < data.get(i).getList().size(); j++) {
                childNames.add(data.get(i).getList().get(j).getName());
            }
            List<String> childFrequencies = new ArrayList<>();
            for (int j = 0; j < data.get(i).getList().size(); j++) {
                childFrequencies.add(data.get(i).getList().get(j).getFrequency());
            }
            // Keyed by group name, so if two groups share a name the later group's children
            // replace the earlier one's in both maps, and both group rows then show the same
            // children.
            map.put(data.get(i).getName(), childNames);
            subFrequency.put(data.get(i).getName(), childFrequencies);
        }
    }

    public void removeAll() {
        mData.clear();
        mParent.clear();
        map.clear();
        mFrequency.clear();
        subFrequency.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mParent.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        String key = mParent.get(groupPosition);
        // Resolves the group name by position and then looks up that name's child list, so the
        // count follows the map rather than mData.
        return map.get(key).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mParent.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        String key = mParent.get(groupPosition);
        return map.get(key).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, and convertView is never reused.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_group_item, null);
        TextView tv = view.findViewById(R.id.tv_item);
        TextView tv_detail = view.findViewById(R.id.tv_detail);
        tv_detail.setText(mFrequency.get(groupPosition));

        tv.setText(mParent.get(groupPosition));
        ImageView ivLock = view.findViewById(R.id.iv_lock);
        // The lock flag comes from the bean at the same position as the label in mParent, which
        // holds only while both lists are filled in the same loop.
        if (mData.get(groupPosition).getLock().equals(LOCK)) {
            ivLock.setVisibility(View.VISIBLE);
        } else {
            ivLock.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        String key = mParent.get(groupPosition);
        String info = map.get(key).get(childPosition);
        String frequency = subFrequency.get(key).get(childPosition);
        // Child rows reuse the group row layout, and the INVISIBLE icon still takes up its space
        // so child text sits where group text sits.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_group_item, null);
        TextView tv = view.findViewById(R.id.tv_item);
        TextView tv_detail = view.findViewById(R.id.tv_detail);
        tv_detail.setText(frequency);
        ImageView ivIcon = view.findViewById(R.id.iv_icon);
        ivIcon.setVisibility(View.INVISIBLE);
        ImageView ivLock = view.findViewById(R.id.iv_lock);
        // A child's lock flag is read from the bean's nested list, not from the name maps, using
        // the same group and child positions.
        if (mData.get(groupPosition).getList().get(childPosition).getLock().equals(LOCK)) {
            ivLock.setVisibility(View.VISIBLE);
        } else {
            ivLock.setVisibility(View.GONE);
        }
        tv.setText(info);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
