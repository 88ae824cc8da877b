/*
 * Backs a two-level expandable list: the groups are the entries of the list given to the
 * constructor, and each group's children are that entry's own list. Groups and children share one
 * row layout. Both bind methods set the text, icon and lock views on every call, so a recycled row
 * never keeps the other kind's state. The data list is held by reference, not copied, so a caller
 * that changes it must notify the adapter.
 */
package com.zenrito.satxbs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zenrito.satxbs.R;
import com.zenrito.satxbs.net.bean.RealQuestion;

import java.util.List;

/**
 * Two-level list of past papers: each group is a section and its children are that section's
 * papers, a child showing the lock icon when its lock value is "1".
 */
public class RealQuestionListAdapter extends BaseExpandableListAdapter {
    /**
     * A child whose lock value equals this string shows the lock; null or any other value hides
     * it.
     */
    private static final String LOCK = "1";
    private Context context;
    /**
     * Kept by reference from the constructor; group and child counts read it live.
     */
    private List<RealQuestion.ResultBean> mData;

    public RealQuestionListAdapter(Context context, List<RealQuestion.ResultBean> data) {
        this.context = context;
        this.mData = data;
    }

    @Override
    public int getGroupCount() {
        return mData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group is expected to have a non-null child list.
        return mData.get(groupPosition).getList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mData.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mData.get(groupPosition).getList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions within their own level.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = inflateRow(convertView, parent);
        ((TextView) view.findViewById(R.id.tv_item)).setText(mData.get(groupPosition).getName());
        // A group always shows its icon and never the lock.
        view.findViewById(R.id.iv_icon).setVisibility(View.VISIBLE);
        view.findViewById(R.id.iv_lock).setVisibility(View.GONE);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        View view = inflateRow(convertView, parent);
        ((TextView) view.findViewById(R.id.tv_item)).setText(
                mData.get(groupPosition).getList().get(childPosition).getName());
        // INVISIBLE keeps the icon's space, so child text is indented under its group.
        view.findViewById(R.id.iv_icon).setVisibility(View.INVISIBLE);
        // Calling equals on the constant means a null lock value hides the icon instead of
        // throwing.
        view.findViewById(R.id.iv_lock).setVisibility(
                LOCK.equals(mData.get(groupPosition).getList().get(childPosition).getLock()) ? View.VISIBLE : View.GONE);
        return view;
    }

    /**
     * Groups and children share one row layout; every view in it is set on each bind.
     */
    private View inflateRow(View convertView, ViewGroup parent) {
        return convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.layout_group_item, parent, false);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is selectable, locked ones included.
        return true;
    }
}
