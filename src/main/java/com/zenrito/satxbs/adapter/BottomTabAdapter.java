/*
 * Supplies the five pages of a bottom-tab ViewPager, creating one fragment per position and a
 * custom tab view with the matching title and icon. Positions 0 to 4 line up across tabTitles,
 * getTabView and getItem, so a change to one must be made in all three. instantiateItem and
 * destroyItem keep registeredFragments in step with the fragments the pager currently holds.
 */
package com.zenrito.satxbs.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrito.satxbs.R;
import com.zenrito.satxbs.fragment.RankFragment;
import com.zenrito.satxbs.fragment.RealQuestionHomeFragment;
import com.zenrito.satxbs.fragment.UserInfoFragment;
import com.zenrito.satxbs.fragment.VideoAnalysisFragment;
import com.zenrito.satxbs.fragment.WordsListFragment;

public class BottomTabAdapter extends FragmentPagerAdapter {
    final int PAGE_COUNT = 5;
    private String[] tabTitles = new String[]{"真题解析", "高频词汇", "视频课程", "排行榜", "我"};
    /**
     * Live fragments by position; filled in instantiateItem, so it also covers fragments that the
     * FragmentManager restored without calling getItem.
     */
    SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
    private Context context;

    public BottomTabAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    /**
     * tabTitles is indexed before the switch, so any position outside 0 to 4 throws there and the
     * default branch is never reached.
     */
    public View getTabView(int position) {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_bottom_tab, null);
        TextView tv = (TextView) v.findViewById(R.id.tv_bottom_tab);
        tv.setText(tabTitles[position]);
        ImageView img = (ImageView) v.findViewById(R.id.iv_bottom_tab);

        switch (position){
            case 0:
                img.setImageResource(R.drawable.icon_home);
                break;
            case 1:
                img.setImageResource(R.drawable.icon_high_frequency);
                break;
            case 2:
                img.setImageResource(R.drawable.icon_video);
                break;
            case 3:
                img.setImageResource(R.drawable.icon_rank);
                break;
            case 4:
                img.setImageResource(R.drawable.icon_user_info);
                break;
            default:
                break;
        }
        return v;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class returns the fragment the FragmentManager already holds for this position
        // and calls getItem only when there is none.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the map entry is dropped; the base destroyItem, which detaches the fragment, is not
        // called.
        registeredFragments.remove(position);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public Fragment getItem(int position) {

        // getItem runs only when no fragment exists yet for the position, so each call makes a new
        // instance; positions outside 0 to 4 fall back to the position 0 fragment.
        Fragment fragment;
        switch (position) {
            case 0://首页
                fragment = RealQuestionHomeFragment.newInstance();
                break;
            case 1://高频词汇
                fragment = WordsListFragment.newInstance();
                break;
            case 2://视频解析
                fragment = VideoAnalysisFragment.newInstance();
                break;
            case 3://排行榜
                fragment = RankFragment.newInstance();
                break;
            case 4:
                fragment = UserInfoFragment.newInstance();
                break;
            default://首页
                fragment = RealQuestionHomeFragment.newInstance();
                break;

        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

}
