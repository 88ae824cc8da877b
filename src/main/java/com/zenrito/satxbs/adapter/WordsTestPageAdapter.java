package com.zenrito.satxbs.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;

/**
 * The reading words test's pages: the same HighWordsTestFragment pages as the high-frequency test.
 */
public class WordsTestPageAdapter extends HighWordsTestPageAdapter {

    /**
     * Adds nothing, so the pages and their order come wholly from HighWordsTestPageAdapter.
     */
    public WordsTestPageAdapter(FragmentManager fm, Context context) {
        super(fm, context);
    }
}
