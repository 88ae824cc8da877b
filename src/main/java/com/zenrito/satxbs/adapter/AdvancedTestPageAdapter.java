package com.zenrito.satxbs.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zenrito.satxbs.fragment.AdvancedTestFragment;
import com.zenrito.satxbs.net.bean.AdvancedTest;

/**
 * One AdvancedTestFragment per word of an advanced words test; empty until setData.
 */
public class AdvancedTestPageAdapter extends FragmentPagerAdapter {
    private AdvancedTest advancedTest;

    public AdvancedTestPageAdapter(FragmentManager fm, Context context) {
        super(fm);
    }

    /**
     * Does not refresh the pager; the caller calls notifyDataSetChanged.
     */
    public void setData(AdvancedTest advancedTest) {
        this.advancedTest = advancedTest;
    }

    @Override
    public int getCount() {
        // Zero pages until setData is called. A test passed to setData must have non-null data.
        return advancedTest == null ? 0 : advancedTest.getData().size();
    }

    @Override
    public Fragment getItem(int position) {
        // The position goes to the page so it knows its question index.
        return AdvancedTestFragment.newInstance(advancedTest.getData().get(position), position);
    }
}
