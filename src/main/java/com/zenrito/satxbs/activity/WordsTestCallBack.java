package com.zenrito.satxbs.activity;

import java.util.Map;

/**
 * Implemented by the word test screens; their pages report each answer as question index to
 * "1" (right) or "0" (wrong).
 */
public interface WordsTestCallBack {
    /**
     * Keys are Strings, so question indexes arrive as text.
     */
    void setTestResult(Map<String, String> result);
}
