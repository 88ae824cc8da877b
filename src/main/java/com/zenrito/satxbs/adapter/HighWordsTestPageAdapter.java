package com.zenrito.satxbs.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zenrito.satxbs.fragment.HighWordsTestFragment;
import com.zenrito.satxbs.net.bean.WordsTest;

/**
 * One HighWordsTestFragment per word of a words test; empty until setData.
 */
public class HighWordsTestPageAdapter extends FragmentPagerAdapter {
    private WordsTest wordsTest;

    public HighWordsTestPageAdapter(FragmentManager fm, Context context) {
        super(fm);
    }

    /**
     * Does not refresh the pager; the caller calls notifyDataSetChanged.
     */
    public void setData(WordsTest wordsTest) {
        this.wordsTest = wordsTest;
    }

    @Override
    public int getCount() {
        // Zero pages until setData is called. A test passed to setData must have non-null data.
        return wordsTest == null ? 0 : wordsTest.getData().size();
    }

    @Override
    public Fragment getItem(int position) {
        // The position goes to the page so it knows its question index.
        return HighWordsTestFragment.newInstance(wordsTest.getData().get(position), position);
    }
}
