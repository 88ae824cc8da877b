/*
 * Checks that MainActivity shows five bottom tabs, each with its title. Clicking a tab must select
 * it and move the non-scrolling pager to the matching fragment page, and that page must be the one
 * in view. The tabs are visited from last to first, so every click moves the pager away from a
 * different page.
 */
package com.zenrito.satxbs.activity;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.view.View;

import com.zenrito.satxbs.R;
import com.zenrito.satxbs.TestSupport;
import com.zenrito.satxbs.fragment.RankFragment;
import com.zenrito.satxbs.fragment.RealQuestionHomeFragment;
import com.zenrito.satxbs.fragment.UserInfoFragment;
import com.zenrito.satxbs.fragment.VideoAnalysisFragment;
import com.zenrito.satxbs.fragment.WordsListFragment;
import com.zenrito.satxbs.view.widght.NoScrollViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensOnFiveTabsAndATapShowsItsPage() {
        TestSupport.startServers();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.ll_bottom_tabs);
        NoScrollViewPager pager = (NoScrollViewPager) activity.findViewById(R.id.vp_main);
        String[] titles = {"真题解析", "高频词汇", "视频课程", "排行榜", "我"};
        Class<?>[] pages = {RealQuestionHomeFragment.class, WordsListFragment.class,
                VideoAnalysisFragment.class, RankFragment.class, UserInfoFragment.class};
        assertEquals(5, tabs.getChildCount());
        // Starting from the last tab means even the first click changes the page, since the pager
        // opens on page 0.
        for (int i = 4; i >= 0; i--) {
            View tab = tabs.getChildAt(i);
            assertTrue(TestSupport.screenText(tab).contains(titles[i]));
            tab.performClick();
            TestSupport.waitUntil("page " + i, () -> true);
            assertEquals(i, pager.getCurrentItem());
            assertTrue(tab.isSelected());
            // The pager's fragment adapter tags its pages "android:switcher:<pager
            // id>:<position>".
            Fragment page = activity.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.vp_main + ":" + i);
            assertTrue(pages[i].isInstance(page));
            // The page's left edge equals the pager's scroll offset only when that page is the one
            // on screen.
            assertEquals(pager.getScrollX(), page.getView().getLeft());
        }
    }
}
