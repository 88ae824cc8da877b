/*
 * Shows the words of one sublist and lets the user start or review a test on it. onCreate reads
 * the list id, sublist id and title from the intent, binds the views and loads the words.
 * Pull-to-refresh clears the adapter and fetches the words again. The test button asks the server
 * for the test state: code 14 opens ReadingTestResultActivity, code 15 opens
 * ReadingHighWordsTestActivity, and any other code shows the server's status text. onDestroy calls
 * the adapter's shutdown.
 */
package com.zenrito.satxbs.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenrito.satxbs.R;
import com.zenrito.satxbs.adapter.ReadingTestWordsListAdapter;
import com.zenrito.satxbs.db.UserCenter;
import com.zenrito.satxbs.net.bean.ReadingTestWords;
import com.zenrito.satxbs.net.bean.ReadingWordsTestFeedback;
import com.zenrito.satxbs.net.retrofit.RetrofitWrapper;
import com.zenrito.satxbs.net.service.ApiService;
import com.zenrito.satxbs.util.DESUtils;
import com.zenrito.satxbs.util.ToastUtils;
import com.zenrito.satxbs.util.Utillity;
import com.zenrito.satxbs.view.pull.PullDownListView;
import com.zenrito.satxbs.view.pull.PullToRefreshLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 单词列表
 */
public class ReadingTestWordsListActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton ibBack;
    private TextView tv_title;
    /**
     * Keys that launch writes and onCreate reads; a change must be made on both sides.
     */
    private static final String KEY_LIST = "list";
    private static final String KEY_SUBLIST = "sublist";
    private static final String KEY_TITLE = "title";
    /**
     * Both ids go unchanged into the word list request, into the test check, and on to whichever
     * screen that check opens.
     */
    private String list_id;
    private String list_title;
    private String sublist_id;
    private PullDownListView listView;
    private ReadingTestWordsListAdapter mAdapter;
    private TextView testView;
    private UserCenter userCenter;
    private PullToRefreshLayout pullToRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated first so that every findViewById call below has views to find.
        setContentView(R.layout.activity_advanced_words_list);
        Intent intent = getIntent();
        if (intent != null) {
            list_id = intent.getStringExtra(KEY_LIST);
            list_title = intent.getStringExtra(KEY_TITLE);
            sublist_id = intent.getStringExtra(KEY_SUBLIST);
        }
        userCenter = UserCenter.getUserCenter(getBaseContext());
        mAdapter = new ReadingTestWordsListAdapter(this);
        ibBack = (ImageButton) findViewById(R.id.ib_back);
        ibBack.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(list_title);
        testView = (TextView) findViewById(R.id.tv_word_test);
        testView.setOnClickListener(this);
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Here the adapter is cleared outside the try block, so the list is emptied even
                // when building the request fails.
                mAdapter.removeAll();
                try {
                    getReadingTestWords();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Ends the pull indicator with FAIL when the request cannot be built, because
                    // no callback will ever end it.
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            }
        });
        listView = (PullDownListView) findViewById(R.id.content_view);
        listView.setAdapter(mAdapter);
        try {
            // The first load; like a refresh, it ends by calling refreshFinish on the layout.
            getReadingTestWords();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the token, device id, fixed module and action names, both ids and the OAuth pair, then
     * appends the returned words to the adapter.
     */
    private void getReadingTestWords() throws Exception {
        String token = DESUtils.encryptDES(Utillity.getSystemTime(getBaseContext()), "DES__KEY").trim();
        String unique = Utillity.getUniqueId(getBaseContext());
        ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);
        Call<ReadingTestWords> call = apiService.getUserReadingWordList(token, unique, "api", "BNReadingWords", "reading_words_list", list_id,
                sublist_id, userCenter.getUser().getOauth_token(), userCenter.getUser().getOauth_token_secret());
        call.enqueue(new Callback<ReadingTestWords>() {
            @Override
            public void onResponse(Call<ReadingTestWords> call, Response<ReadingTestWords> response) {
                if (response != null && response.isSuccessful() && response.body() != null) {
                    ReadingTestWords testWords = response.body();
                    // Only a parsed code of 3 shows the words; other codes end the refresh with
                    // FAIL and show the server's status text.
                    if (Utillity.convertStringToInt(testWords.getCode()) == 3) {
                        mAdapter.addItem(testWords.getData());
                        mAdapter.notifyDataSetChanged();
                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    } else {
                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                        ToastUtils.ToastShort(getBaseContext(), testWords.getStatus());
                    }
                } else {
                    // An HTTP error or null body ends the refresh with FAIL and shows no message.
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                }
            }

            @Override
            public void onFailure(Call<ReadingTestWords> call, Throwable t) {
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
            }
        });
    }

    /**
     * The parameter order (title, list, sublist) differs from the order the extras are put in;
     * callers such as ReadingTestSublistActivity pass the row name first.
     */
    public static void launch(Activity activity, String title, String list, String sublist) {
        Intent intent = new Intent(activity, ReadingTestWordsListActivity.class);
        intent.putExtra(KEY_LIST, list);
        intent.putExtra(KEY_SUBLIST, sublist);
        intent.putExtra(KEY_TITLE, title);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back: {
                finish();
            }
            break;
            case R.id.tv_word_test: {
                try {
                    // Exceptions from building the token or request are only printed, so a tap
                    // then has no visible effect.
                    checkUserTestResult();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
        }
    }

    /**
     * Uses the same token and argument layout as getReadingTestWords but with the test-state
     * action, so it must not run before onCreate has set the ids and the user center.
     */
    private void checkUserTestResult() throws Exception {
        String token = DESUtils.encryptDES(Utillity.getSystemTime(getBaseContext()), "DES__KEY").trim();
        String unique = Utillity.getUniqueId(getBaseContext());
        ApiService service = RetrofitWrapper.getInstance().create(ApiService.class);
        Call<ReadingWordsTestFeedback> call = service.checkUserTestResult(token, unique, "api", "BNReadingWords",
                "test_success", list_id, sublist_id, userCenter.getUser().getOauth_token(), userCenter.getUser().getOauth_token_secret());
        call.enqueue(new Callback<ReadingWordsTestFeedback>() {
            @Override
            public void onResponse(Call<ReadingWordsTestFeedback> call, Response<ReadingWordsTestFeedback> response) {
                if (response != null && response.isSuccessful() && response.body() != null) {
                    ReadingWordsTestFeedback result = response.body();
                    // The code string is parsed once for each comparison, and 14 is checked before
                    // 15.
                    if (Utillity.convertStringToInt(result.getCode()) == 14) {
                        //code 14：打开测试结果
                        ReadingTestResultActivity.launch(ReadingTestWordsListActivity.this, list_id, sublist_id);
                    } else if (Utillity.convertStringToInt(result.getCode()) == 15) {
                        //code 15：开始测试
                        ReadingHighWordsTestActivity.launch(ReadingTestWordsListActivity.this, list_id, sublist_id);
                    } else {
                        // Any code other than 14 or 15 shows the server's status text and opens no
                        // screen.
                        ToastUtils.ToastShort(getBaseContext(), result.getStatus());
                    }
                }
            }

            @Override
            public void onFailure(Call<ReadingWordsTestFeedback> call, Throwable t) {
                // Shown only for transport failures; an unsuccessful HTTP response is handled in
                // onResponse and shows nothing.
                ToastUtils.ToastShort(getBaseContext(), "加载失败，请检查网络");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is created in onCreate, so calling its shutdown here matches that creation.
        mAdapter.shutdown();
    }

}
