/*
 * Gives read access to, and per-position updates of, a position-keyed, sorted map of
 * ChooseQuestion states.
 */
package com.zenrito.satxbs.activity;

import com.zenrito.satxbs.net.bean.ChooseQuestion;

import java.util.TreeMap;

public interface FragmentCallBack {
    TreeMap<Integer, ChooseQuestion> getQuestionStatus();
    void setQuestionStatus(int position, ChooseQuestion item);
}
