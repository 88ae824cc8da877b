/*
 * Supplies the pages of an exam pager. Page 0 is an ArticleFragment built from the article and
 * explanation strings. Each later page n is an ExaminationFragment for the question at index n - 1
 * of the list passed to setData. Callers must call setData and setCount before the pager asks for
 * pages, because getCount returns only the stored count, which starts at 0.
 */
package com.zenrito.satxbs.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.zenrito.satxbs.fragment.ArticleFragment;
import com.zenrito.satxbs.fragment.ExaminationFragment;
import com.zenrito.satxbs.net.bean.Examination;

import java.util.ArrayList;
import java.util.List;

public class ExaminationPageAdapter extends FragmentPagerAdapter {

    private List<Examination.DataEntity.ListEntity> mData;
    private FragmentActivity mActivity;
    /**
     * Set only through setCount and never derived from mData. It should be the question count plus
     * one for the article page.
     */
    private int count;
    /**
     * Holds the fragment currently created at each position. Entries are added in instantiateItem
     * and dropped in destroyItem.
     */
    SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
    private String mArticle;
    private String mExplain;

    public ExaminationPageAdapter(FragmentManager fm, FragmentActivity activity) {
        super(fm);
        mActivity = activity;
    }

    public void setData(List<Examination.DataEntity.ListEntity> data, String article, String explain) {
        mArticle = article;
        mExplain = explain;
        mData = data;
    }

    // 在你的FragmentPagerAdapter的实现中，添加上如下方法
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment)super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
    }


    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return ArticleFragment.newInstance(mArticle, mExplain);
        } else {
            // The index is offset by one because page 0 is the article. The question's number
            // string is passed as text and also parsed with Integer.valueOf, so it must be a
            // decimal integer. For example, page 3 shows mData.get(2).
            return ExaminationFragment.newInstance(mData.get(position - 1).getContent(),
                    (ArrayList) mData.get(position - 1).getOptions(), mData.get(position - 1).getAnswer(), mData.get(position - 1).getText_explain(), mData.get(position - 1).getNumber(),mData.get(position - 1).getVideo_explain(),Integer.valueOf(mData.get(position - 1).getNumber()));
        }
    }

    public void setCount(int count) {
        this.count = count;
    }
}
