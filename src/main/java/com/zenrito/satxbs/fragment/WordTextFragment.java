/*
 * One question of a word quiz: a word and four answer options shown in a RecyclerView, built from
 * a Parcelable entry passed in the arguments. The first tap colours the option correct or wrong
 * and records a miss through the host's callback. A second later, the host's jumpNext is called.
 * The next button skips ahead, and a skip before any answer also counts as a miss. The host
 * activity must be a WordTestActivity.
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
import com.zenrito.satxbs.activity.WordTestActivity;
import com.zenrito.satxbs.activity.WordTestCallBack;
import com.zenrito.satxbs.adapter.WordTestAdapter;
import com.zenrito.satxbs.net.bean.Vocabulary;
import com.zenrito.satxbs.net.bean.WordTest;

import java.util.ArrayList;
import java.util.List;

public class WordTextFragment extends Fragment implements View.OnClickListener {
    private static final String KEY_CONTENT = "content";
    private RecyclerView rvInfo;
    private WordTestAdapter mAdapter;
    private WordTest.ListEntity entity;
    private Handler handler;
    WordTestCallBack callBack=null;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // If no arguments were set, entity stays null, and onCreateView fails when it reads
            // the word. Instances should therefore come from newInstance.
            entity = getArguments().getParcelable(KEY_CONTENT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_word_test, container, false);
        TextView tvNext = (TextView) view.findViewById(R.id.tv_next);
    
        tvNext.setOnClickListener(this);
    
        TextView tvWord = (TextView) view.findViewById(R.id.tv_word);
        tvWord.setText(entity.getWord_name());

        rvInfo = (RecyclerView) view.findViewById(R.id.rv_info);
        rvInfo.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvInfo.setLayoutManager(layoutManager);

        mAdapter = new WordTestAdapter(this);
        List<String> options=new ArrayList<String>();
        options.add(0,entity.getAn_a());
        options.add(1,entity.getAn_b());
        options.add(2,entity.getAn_c());
        options.add(3,entity.getAn_d());
        // Each row's text is the adapter's option label for index i, then "><", then that option's
        // text. The second argument is always 5, since four options plus one.
        for (int i = 0;i<options.size();i++){
            mAdapter.addItem(mAdapter.getItemOption(i)+"><"+options.get(i),options.size()+1);

        }
        rvInfo.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mAdapter.setOnItemClickListener(new WordTestAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position, int count) {
                // The tapped option is correct when its adapter label equals the entry's answer
                // string.
                if(entity.getAnswer().equals(mAdapter.getItemOption(position))){
                    ((TextView) view).setTextColor(getResources().getColor(R.color.colorPrimary));
                    ((TextView) view).setTextColor(getResources().getColor(R.color.colorPrimary));
                }else if(!entity.getAnswer().equals(mAdapter.getItemOption(position))) {
                    ((TextView) view).setTextColor(getResources().getColor(R.color.color_ff9797));
                    ((TextView) view).setTextColor(getResources().getColor(R.color.color_ff9797));
                    // A wrong tap records the word together with the text returned by getAnswer
                    // for the correct answer.
                    callBack.setWrongWords(new Vocabulary(entity.getWord_name(),mAdapter.getAnswer(entity.getAnswer())));
                }
                // The handler is created only on a first tap, which is how onClick tells an
                // answered question from an unanswered one.
                handler=new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((WordTestActivity)getActivity()).jumpNext();
                    }
                },1000);
                // Removing the listener means only the first tap is graded, and later taps neither
                // recolour rows nor schedule another jump.
                mAdapter.setOnItemClickListener(null);
            }
        });
        return view;
    }

    public static WordTextFragment newInstance(WordTest.ListEntity entity) {
        WordTextFragment fragment = new WordTextFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_CONTENT, entity);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_next:
                // An answered question has a jump pending. Cancelling it here ensures the next
                // button advances exactly once.
                if (handler != null) {
                    // 已作答：取消自动跳转，不再记为错词
                    handler.removeCallbacksAndMessages(null);
                } else {
                    // Skipping without answering records the word as missed, in the same form as a
                    // wrong tap.
                    callBack.setWrongWords(new Vocabulary(entity.getWord_name(),mAdapter.getAnswer(entity.getAnswer())));
                }
                ((WordTestActivity)getActivity()).jumpNext();
                break;
        }
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The callback is the host activity cast to WordTestActivity, so attaching this fragment
        // to any other activity throws ClassCastException.
        callBack=(WordTestActivity)activity;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending delayed jump so that jumpNext is not called through getActivity()
        // after the fragment is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

}
