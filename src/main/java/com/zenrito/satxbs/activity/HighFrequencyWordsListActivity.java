/*
 * Lists the words of one high-frequency unit, named by list and sublist ids in the launching
 * intent, and routes the test button. The words request sends a token and secret only when a user
 * is signed in, and pull to refresh empties the adapter before loading again. Tapping the test
 * button sends a guest to login; for a signed-in user it first asks the server about the unit's
 * result, then opens either the result screen or a new test for the same unit.
 */
package com.zenrito.satxbs.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenrito.satxbs.R;
import com.zenrito.satxbs.adapter.HighFrequencyWordsListAdapter;
import com.zenrito.satxbs.db.UserCenter;
import com.zenrito.satxbs.net.bean.HighTestWords;
import com.zenrito.satxbs.net.bean.ReadingWordsTestFeedback;
import com.zenrito.satxbs.net.retrofit.RetrofitWrapper;
import com.zenrito.satxbs.net.service.ApiService;
import com.zenrito.satxbs.util.DESUtils;
import com.zenrito.satxbs.util.Utillity;
import com.zenrito.satxbs.view.pull.PullDownListView;
import com.zenrito.satxbs.view.pull.PullToRefreshLayout;
import com.zenrito.satxbs.wxapi.WXEntryActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 高频词汇单元的单词列表
 */
public class HighFrequencyWordsListActivity extends BaseActivity implements View.OnClickListener {
    private static final String KEY_LIST = "list";
    private static final String KEY_SUBLIST = "sublist";
    /**
     * Unit ids from the intent, passed to the words request, the result check and both screens
     * opened from here.
     */
    private String list_id;
    private String sublist_id;
    private UserCenter userCenter;
    private HighFrequencyWordsListAdapter mAdapter;
    private PullToRefreshLayout pullToRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reading_test_words_list);
        ((TextView) findViewById(R.id.tv_title)).setText("高频词汇");
        list_id = getIntent().getStringExtra(KEY_LIST);
        sublist_id = getIntent().getStringExtra(KEY_SUBLIST);
        userCenter = UserCenter.getInstance();
        mAdapter = new HighFrequencyWordsListAdapter(this);
        ImageButton ibBack = (ImageButton) findViewById(R.id.ib_back);
        ibBack.setOnClickListener(this);
        TextView testView = (TextView) findViewById(R.id.tv_word_test);
        testView.setOnClickListener(this);
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // The adapter is emptied before the reload so its contents come only from the new
                // response.
                mAdapter.removeAll();
                try {
                    getHighWords();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            }
        });
        PullDownListView listView = (PullDownListView) findViewById(R.id.content_view);
        listView.setAdapter(mAdapter);
        try {
            getHighWords();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getHighWords() throws Exception {
        // 游客也能看第一个单元
        String token = "";
        String secret = "";
        if (userCenter.getUser() != null) {
            token = userCenter.getUser().getOauth_token();
            secret = userCenter.getUser().getOauth_token_secret();
        }
        ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);
        // Unlike the other requests here, this one sends no encrypted time or device id, only
        // module, action, unit ids and the possibly empty credentials.
        Call<HighTestWords> call = apiService.getHighWords("api", "BNHighFrequencyTest", "high_frequency_words",
                list_id, sublist_id, token, secret);
        call.enqueue(new Callback<HighTestWords>() {
            @Override
            public void onResponse(Call<HighTestWords> call, Response<HighTestWords> response) {
                // Only code 3 adds the words; any other code, or a transport failure, ends the
                // refresh as failed and leaves the adapter as it was, which is empty after a
                // refresh.
                if (response != null && response.isSuccessful() && response.body() != null
                        && response.body().getCode() == 3) {
                    mAdapter.addItem(response.body().getData().getList());
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                } else {
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                }
            }

            @Override
            public void onFailure(Call<HighTestWords> call, Throwable t) {
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
            }
        });
    }

    /**
     * Opens the words of one unit; both ids go in as string extras that onCreate reads back.
     */
    public static void launch(Activity activity, String list, String sublist) {
        Intent intent = new Intent(activity, HighFrequencyWordsListActivity.class);
        intent.putExtra(KEY_LIST, list);
        intent.putExtra(KEY_SUBLIST, sublist);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_word_test:
                // A guest is sent to login instead, and break skips the result check because that
                // request needs the user's token.
                if (userCenter.getUser() == null) {
                    WXEntryActivity.launch(this);
                    break;
                }
                try {
                    checkUserHighTestResult();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void checkUserHighTestResult() throws Exception {
        // Precondition: a signed-in user, which onClick checks before calling this.
        String time = DESUtils.encryptDES(Utillity.getSystemTime(getBaseContext()), "YOUR_KEY").trim();
        String uid = Utillity.getUniqueId(getBaseContext());
        ApiService service = RetrofitWrapper.getInstance().create(ApiService.class);
        Call<ReadingWordsTestFeedback> call = service.checkUserHighTestResult(time, uid, "api", "BNHighFrequencyTest",
                "check_high_frequency_result", list_id, sublist_id, userCenter.getUser().getOauth_token(), userCenter.getUser().getOauth_token_secret());
        call.enqueue(new Callback<ReadingWordsTestFeedback>() {
            @Override
            public void onResponse(Call<ReadingWordsTestFeedback> call, Response<ReadingWordsTestFeedback> response) {
                if (response != null && response.isSuccessful() && response.body() != null) {
                    // The code is a string and is converted to an int; only 14 and 15 are acted
                    // on, so any other code, a bad response or a transport failure leaves the user
                    // on this screen.
                    int code = Utillity.convertStringToInt(response.body().getCode());
                    if (code == 14) {
                        //code 14：打开测试结果
                        HighFrequencyTestResultActivity.launch(HighFrequencyWordsListActivity.this, list_id, sublist_id);
                    }
                    // Both checks test the same value, so at most one screen opens per tap.
                    if (code == 15) {
                        //code 15：开始测试
                        HighFrequencyWordsTestActivity.launch(HighFrequencyWordsListActivity.this, list_id, sublist_id);
                    }
                }
            }

            @Override
            public void onFailure(Call<ReadingWordsTestFeedback> call, Throwable t) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is created in onCreate and used only by this screen, so it is shut down
        // together with the activity.
        mAdapter.shutdown();
    }
}
