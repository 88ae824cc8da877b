package com.zenrito.satxbs.activity;

import com.zenrito.satxbs.net.bean.Vocabulary;

/**
 * Implemented by WordTestActivity; its pages report each word answered wrongly or skipped.
 */
public interface WordTestCallBack {
    /**
     * Called for each wrong or skipped word; WordTestActivity drops repeated names.
     */
    void setWrongWords(Vocabulary vocabulary);
}
