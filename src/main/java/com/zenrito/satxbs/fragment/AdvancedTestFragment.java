/*
 * Shows one multiple-choice question: the question text on top and its options as a vertical list.
 * Tapping an option compares its text with the question's answer, then reports to the hosting
 * activity a one-entry map from the question's position to "1" or "0". The question and position
 * come from the argument bundle set by newInstance. The callback is taken from the activity in
 * onAttach, and both happen before the view is built.
 */
package com.zenrito.satxbs.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrito.satxbs.R;
import com.zenrito.satxbs.activity.AdvancedTestActivity;
import com.zenrito.satxbs.activity.WordsTestCallBack;
import com.zenrito.satxbs.adapter.WordsTestAdapter;
import com.zenrito.satxbs.net.bean.AdvancedTest;
import com.zenrito.satxbs.util.RecyclerItemClickListener;
import com.zenrito.satxbs.util.Utillity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdvancedTestFragment extends Fragment implements View.OnClickListener{

    private static final String KEY_CONTENT = "content";
    private static final String KEY_POSTION = "position";
    private RecyclerView rvInfo;
    private AdvancedTest.Data entity;
    private WordsTestAdapter mAdapter;
    private int position;

    /**
     * Create the fragment through this factory: the fields are filled only from the arguments in
     * onCreate, and the framework keeps the argument bundle when it recreates the fragment.
     */
    public static AdvancedTestFragment newInstance(AdvancedTest.Data entity, int position) {
        AdvancedTestFragment f = new AdvancedTestFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_CONTENT, entity);
        args.putInt(KEY_POSTION, position);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, entity stays null while onCreateView still calls entity.getContent(),
        // so the fragment relies on being built by newInstance.
        if (getArguments() != null){
            entity = getArguments().getParcelable(KEY_CONTENT);
            position = getArguments().getInt(KEY_POSTION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_words_test, container, false);

        TextView tvWord = (TextView) view.findViewById(R.id.tv_word);
        tvWord.setText(entity.getContent());
        rvInfo = (RecyclerView)view.findViewById(R.id.rv_info);
        rvInfo.setOverScrollMode(View.OVER_SCROLL_NEVER);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvInfo.setLayoutManager(linearLayoutManager);
        rvInfo.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), rvInfo, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int optionIndex) {
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                String result = "0";
                if (entity.getOptions().get(optionIndex).getOp().equals(entity.getAnswer())){
                    result = "1";
                }
                // A fresh map is built on each tap, holding only this question's result.
                Map<String,String> map = new HashMap<String,String>();
                map.put(Utillity.convertIntToString(position),result);
                callBack.setTestResult(map);
            }

            @Override
            public void onItemLongClick(View view, int postion) {

            }
        }));
        mAdapter = new WordsTestAdapter(this);
        // Only each option's op string goes to the adapter, in list order, which keeps adapter
        // positions aligned with getOptions().
        List<String> options = new ArrayList<>();
        for (AdvancedTest.Data.Options option : entity.getOptions()) options.add(option.getOp());
        mAdapter.addItem(options);
        rvInfo.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        return view;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Assigned in onAttach, which runs before onCreateView, so the click handler uses it without a
     * null check.
     */
    WordsTestCallBack callBack = null;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException for any other host, so this fragment works only
        // inside AdvancedTestActivity.
        callBack = (AdvancedTestActivity)activity;
    }
}
