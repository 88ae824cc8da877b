package com.zenrito.satxbs.view.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A ListView that may only be pulled down, and only at its top. */
public class PullDownListView extends ListView implements Pullable {

    public PullDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canPullDown() {
        // An empty list can always be pulled down; otherwise only when it cannot scroll further
        // up.
        return getCount() == 0 || !canScrollVertically(-1);
    }

    @Override
    public boolean canPullUp() {
        // Never pulled up, so a surrounding PullToRefreshLayout never calls onLoadMore.
        return false;
    }
}
