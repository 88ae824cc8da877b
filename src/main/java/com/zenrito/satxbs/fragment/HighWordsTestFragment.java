/*
 * Shows one multiple-choice question: a word and a vertical list of its options. Tapping an option
 * compares that option's text with the entity's meaning and reports a one-entry map from this
 * question's position to "1" (match) or "0" to the host activity through WordsTestCallBack.
 * newInstance puts the entity and position into the arguments, onCreate reads them back, and
 * onAttach takes the host activity as the callback, so the host has to implement that interface.
 */
package com.zenrito.satxbs.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrito.satxbs.R;
import com.zenrito.satxbs.activity.WordsTestCallBack;
import com.zenrito.satxbs.adapter.WordsTestAdapter;
import com.zenrito.satxbs.net.bean.WordsTest;
import com.zenrito.satxbs.util.RecyclerItemClickListener;
import com.zenrito.satxbs.util.Utillity;

import java.util.HashMap;
import java.util.Map;

public class HighWordsTestFragment extends Fragment implements View.OnClickListener{
    /**
     * Argument keys shared by newInstance and onCreate; both must use the same strings.
     */
    private static final String KEY_CONTENT = "content";
    private static final String KEY_POSTION = "position";
    private WordsTest.Test entity;
    private int position;

    private RecyclerView rvInfo;
    private WordsTestAdapter mAdapter;


    private Handler handler;

    /**
     * Assigned in onAttach, so it is set by the time any option can be tapped.
     */
    WordsTestCallBack callBack = null;

    /**
     * The entity goes in as a Parcelable, so its values can be restored from the arguments when
     * the framework re-creates the fragment.
     */
    public static HighWordsTestFragment newInstance(WordsTest.Test entity, int position) {
        HighWordsTestFragment fragment = new HighWordsTestFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_CONTENT, entity);
        args.putInt(KEY_POSTION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Values come only from the arguments, so the fragment is meant to be built through
            // newInstance.
            entity = getArguments().getParcelable(KEY_CONTENT);
            position = getArguments().getInt(KEY_POSTION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_words_test, container, false);
        TextView tvWord = (TextView) view.findViewById(R.id.tv_word);
        tvWord.setText(entity.getWord());

        rvInfo = (RecyclerView) view.findViewById(R.id.rv_info);
        rvInfo.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvInfo.setLayoutManager(layoutManager);
        rvInfo.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), rvInfo, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int optionIndex) {
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);

                String result = "0";
                if (entity.getOptions().get(optionIndex).equals(entity.getMeaning())) {
                    // 真
                    result = "1";
                }
                Map<String, String> map = new HashMap<>();
                // The key is this question's position as given to newInstance, turned into a
                // string by Utillity.convertIntToString.
                map.put(Utillity.convertIntToString(position), result);
                callBack.setTestResult(map);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        } ));
        // The adapter is filled from the same options list that the click handler indexes.
        mAdapter = new WordsTestAdapter(this);
        mAdapter.addItem(entity.getOptions());
        rvInfo.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        return view;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host activity that does not implement WordsTestCallBack makes this cast throw
        // ClassCastException on attach.
        callBack = (WordsTestCallBack) activity;
    }
}
