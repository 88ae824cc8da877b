/*
 * Hosts the main screen: a view pager whose pages come from BottomTabAdapter, and a row of tab
 * views built from the same adapter, one per page. Each tab's click calls selectTab with its
 * index, which moves the pager and updates the tabs' selected state together, so the two always
 * agree.
 */
package com.zenrito.satxbs.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenrito.satxbs.R;
import com.zenrito.satxbs.adapter.BottomTabAdapter;
import com.zenrito.satxbs.view.widght.NoScrollViewPager;

/**
 * Launcher: the five tab pages, switched by the bottom bar only.
 */
public class MainActivity extends FragmentActivity {
    private NoScrollViewPager viewPager;
    private LinearLayout llBottomTabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        BottomTabAdapter adapter = new BottomTabAdapter(getSupportFragmentManager(), this);
        viewPager = (NoScrollViewPager) findViewById(R.id.vp_main);
        viewPager.setPagingEnabled(false);
        // With a limit of 4, up to four pages beside the current one stay created, so a tab's
        // fragment is not rebuilt each time the user switches back to it.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(adapter);
        llBottomTabs = (LinearLayout) findViewById(R.id.ll_bottom_tabs);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View tab = adapter.getTabView(i);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(position);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the bar's width.
            llBottomTabs.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        // Selecting position 0 at start marks the first tab's view as selected, matching the page
        // the pager already shows.
        selectTab(0);
    }

    private void selectTab(int position) {
        // Passing false switches page at once, without the smooth scroll.
        viewPager.setCurrentItem(position, false);
        // Exactly one child, the one at position, ends up selected; the rest are cleared.
        for (int i = 0; i < llBottomTabs.getChildCount(); i++) {
            llBottomTabs.getChildAt(i).setSelected(i == position);
        }
    }
}
