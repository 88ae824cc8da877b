/*
 * Runs a test over the user's saved words, one question per pager page, then shows the words that
 * were reported wrong. The question list is fetched once in onCreate and appended to questions,
 * which the pager adapter reads directly, so notifyDataSetChanged has to follow the change.
 * Swiping is disabled, so pages advance only through jumpNext, while setWrongWords collects each
 * reported word once. After the last page, or at once when the server returns no questions, the
 * pager is hidden and the tip and wrong-word list take its place.
 */
package com.zenrito.satxbs.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrito.satxbs.R;
import com.zenrito.satxbs.adapter.VocabularyListAdapter;
import com.zenrito.satxbs.db.UserCenter;
import com.zenrito.satxbs.fragment.WordTextFragment;
import com.zenrito.satxbs.net.bean.Vocabulary;
import com.zenrito.satxbs.net.bean.WordTest;
import com.zenrito.satxbs.net.retrofit.RetrofitWrapper;
import com.zenrito.satxbs.net.service.ApiService;
import com.zenrito.satxbs.view.widght.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 生词本单词测试：一页一题，最后列出答错或跳过的单词
 */
public class WordTestActivity extends BaseActivity implements View.OnClickListener, WordTestCallBack {
    private NoScrollViewPager viewPager;
    private TextView tv_tip;
    private ListView listView;
    private VocabularyListAdapter mAdapter;
    /**
     * Backing list for the pager adapter; it only grows, and getItem indexes it directly.
     */
    private List<WordTest.ListEntity> questions = new ArrayList<>();
    /**
     * Words reported wrong, unique by word name, in the order they were reported.
     */
    private List<Vocabulary> wrongWords = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_test);
        ImageButton ibBack = (ImageButton) findViewById(R.id.ib_back);
        ibBack.setOnClickListener(this);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        listView = (ListView) findViewById(R.id.list_view);
        mAdapter = new VocabularyListAdapter(this);
        listView.setAdapter(mAdapter);
        viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
        viewPager.setPagingEnabled(false);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter keeps the fragments it creates, so each page is built once
                // from its question.
                return WordTextFragment.newInstance(questions.get(position));
            }

            @Override
            public int getCount() {
                return questions.size();
            }
        });
        getWordTest();
    }

    private void getWordTest() {
        ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);
        Call<WordTest> call = apiService.getWordTest("api", "UserWords", "user_word_test",
                UserCenter.getInstance().getUser().getOauth_token(), UserCenter.getInstance().getUser().getOauth_token_secret());
        call.enqueue(new Callback<WordTest>() {
            @Override
            public void onResponse(Call<WordTest> call, Response<WordTest> response) {
                if (response != null && response.isSuccessful() && response.body() != null
                        && response.body().getList() != null) {
                    questions.addAll(response.body().getList());
                    // The pager reads questions directly, so it must be told that the list grew.
                    viewPager.getAdapter().notifyDataSetChanged();
                    // An empty question list skips straight to the result, which shows the
                    // no-wrong-words tip because nothing has been reported yet.
                    if (questions.isEmpty()) {
                        showWrongWords();
                    }
                }
            }

            @Override
            public void onFailure(Call<WordTest> call, Throwable t) {
            }
        });
    }

    /**
     * 下一题；最后一题之后显示错词
     */
    public void jumpNext() {
        int item = viewPager.getCurrentItem();
        // Example: with 5 questions, items 0 to 3 move forward one page, and a call on item 4
        // shows the results.
        if (item < questions.size() - 1) {
            viewPager.setCurrentItem(item + 1, true);
        } else if (viewPager.getVisibility() == View.VISIBLE) {
            showWrongWords();
        }
    }

    private void showWrongWords() {
        viewPager.setVisibility(View.GONE);
        tv_tip.setVisibility(View.VISIBLE);
        // With no misses only the tip is shown, and the list stays hidden.
        if (wrongWords.isEmpty()) {
            tv_tip.setText(R.string.no_wrong_words);
        } else {
            tv_tip.setText(R.string.has_wrong_words);
            listView.setVisibility(View.VISIBLE);
            mAdapter.addItem(wrongWords);
        }
    }

    @Override
    public void setWrongWords(Vocabulary vocabulary) {
        // 选错后又点"不认识"时同一个词会报两次
        for (Vocabulary word : wrongWords) {
            // Matching is by word name, so only the first report of a word is kept.
            if (word.getWord_name().equals(vocabulary.getWord_name())) {
                return;
            }
        }
        wrongWords.add(vocabulary);
    }

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, WordTestActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAdapter.shutdown();
    }
}
