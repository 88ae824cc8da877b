/*
 * Lists advanced sections in an expandable list: each group is a section and its children are its
 * sub-sections. Each row shows a name, a formatted update time when one is set, and a lock icon.
 * The constructor flattens the incoming beans into parallel structures: group names and times go
 * into lists by index, and child names and times go into maps keyed by group name. The count and
 * view methods read those structures, while lock state is read straight from the original beans by
 * position.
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
import com.zenrito.satxbs.net.bean.AdvancedSection;
import com.zenrito.satxbs.util.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdvancedSectionAdapter extends BaseExpandableListAdapter {

    /**
     * Child names keyed by group name; groups with duplicate names share one entry and the later
     * group's list wins, so two groups named "A" with 2 and 3 children both report 3.
     */
    private Map<String, List<String>> map = new HashMap<>();
    private Map<String, List<String>> subUpdateTime = new HashMap<>();
    private List<String> mParent = new ArrayList<>();
    private List<AdvancedSection.Data.ListBean> mData;
    private Context context;
    private List<String> mUpdateTime = new ArrayList<>();
    /**
     * Lock field value that shows the lock icon; any other value hides it.
     */
    private static final String LOCK = "1";

    public AdvancedSectionAdapter(Context context, List<AdvancedSection.Data.ListBean> list) {
        this.context = context;

        // Kept as the caller's list, and removeAll clears it together with the derived structures.
        mData = list;
        for (int i = 0; i < list.size(); i++) {
            mParent.add(list.get(i).getName());
            mUpdateTime.add(list.get(i).getUpdate_time());
            List<String> sub = new ArrayList<>();
            for (int j = 0; j < list.get(i).getList().size(); j++) {

                sub.add(list.get(i).getList().get(j).getName());
            }

            List<String> update_time = new ArrayList<>();

            for (int j = 0; j < list.get(i).getList().size(); j++) {
                update_time.add(list.get(i).getList().get(j).getUpdate_time());
            }

            map.put(list.get(i).getName(), sub);
            subUpdateTime.put(list.get(i).getName(), update_time);


        }
    }

    /**
     * All five structures are cleared together, because counts come from mParent and map while
     * lock lookups index into mData.
     */
    public void removeAll() {
        mData.clear();
        mParent.clear();
        map.clear();
        mUpdateTime.clear();
        subUpdateTime.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mParent.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        String key = mParent.get(groupPosition);
        // The count is looked up by the group's name, not by its index.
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        convertView = LayoutInflater.from(context).inflate(R.layout.layout_group_item, null);

        TextView tv = (TextView) convertView.findViewById(R.id.tv_item);
        String time = mUpdateTime.get(groupPosition);

        // Null is tested first so the equals and length calls cannot fail; a null, empty or "0"
        // time leaves tv_detail untouched.
        if (time != null && !time.equals("0") && time.length() != 0) {

            TextView tv_detail = ((TextView) convertView.findViewById(R.id.tv_detail));
            tv_detail.setText(DateUtil.convertTimeStamp(time));
        }

        tv.setText(mParent.get(groupPosition));

        ImageView iv_lock = (ImageView) convertView.findViewById(R.id.iv_lock);

        // A null lock value throws here.
        if (mData.get(groupPosition).getLock().equals(LOCK)) {

            iv_lock.setVisibility(View.VISIBLE);
        } else {
            iv_lock.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        String key = mParent.get(groupPosition);
        String info = map.get(key).get(childPosition);
        // The child time list runs parallel to the child name list, since both are filled in the
        // same loop order in the constructor.
        String time = subUpdateTime.get(key).get(childPosition);

        convertView = LayoutInflater.from(context).inflate(R.layout.layout_group_item, null);

        if (time != null && !time.equals("0") && time.length() != 0) {

            TextView tv_detail = ((TextView) convertView.findViewById(R.id.tv_detail));
            tv_detail.setText(DateUtil.convertTimeStamp(time));
        }

        TextView tv = (TextView) convertView.findViewById(R.id.tv_item);

        ImageView iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
        // INVISIBLE rather than GONE keeps the icon's space in the child row.
        iconView.setVisibility(View.INVISIBLE);

        ImageView iv_lock = (ImageView) convertView.findViewById(R.id.iv_lock);

        // Child lock state comes from mData by position while the name comes from the name-keyed
        // map, so with duplicate group names the two can describe different groups.
        if (mData.get(groupPosition).getList().get(childPosition).getLock().equals(LOCK)) {
            iv_lock.setVisibility(View.VISIBLE);
        } else {
            iv_lock.setVisibility(View.GONE);
        }

        tv.setText(info);
        return convertView;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
