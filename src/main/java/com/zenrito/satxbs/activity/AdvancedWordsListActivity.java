/*
 * Shows one advanced word list, picked by an aid, a list id and a sublist id from the launching
 * intent, and lets the user start or review a test on it. On create and on each pull-to-refresh it
 * sends a signed request through the shared Retrofit service. The request carries a DES-encrypted
 * timestamp, the device's unique id and the user's OAuth token and secret. On success the returned
 * data is appended to the adapter and the refresh ends as SUCCEED; otherwise the refresh ends as
 * FAIL. Tapping the test view sends a second request with the same ids and, depending on the
 * returned code, opens the result screen or the test screen.
 */
package com.zenrito.satxbs.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenrito.satxbs.R;
import com.zenrito.satxbs.adapter.AdvancedWordsAdapter;
import com.zenrito.satxbs.db.UserCenter;
import com.zenrito.satxbs.net.bean.AdvancedWordsList;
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
 * The three id fields are read once in onCreate and reused unchanged by both requests, so the list
 * request and the test check refer to the same list.
 */
public class AdvancedWordsListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra keys shared by launch and onCreate; the aid extra uses the literal key "aid" in both
     * places instead of a constant.
     */
    private static final String KEY_TITLE = "title";
    private static final String KEY_LIST = "list";
    private static final String KEY_SUBLIST = "sublist";
    private UserCenter userCenter;
    private AdvancedWordsAdapter mAdapter;
    private String aid;
    private String list_id;
    private String sublist_id;
    private PullDownListView listView;
    private PullToRefreshLayout pullToRefreshLayout;
    private TextView tv_title;
    private TextView testView;
    private ImageButton ibBack;
    private String list_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reading_test_words_list);

        // If there is no intent, the ids and the title stay null.
        Intent intent = getIntent();
        if (intent != null) {
            aid = intent.getStringExtra("aid");
            list_id = intent.getStringExtra(KEY_LIST);
            list_title = intent.getStringExtra(KEY_TITLE);
            sublist_id = intent.getStringExtra(KEY_SUBLIST);
        }

        // Both requests take the OAuth token and secret from here and call getUser() without a
        // null check, so a user must be present before this screen loads or tests.
        userCenter = UserCenter.getUserCenter(getBaseContext());
        mAdapter = new AdvancedWordsAdapter(this);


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
                // The success path only appends, so the adapter is emptied first; without this,
                // each refresh would add the list a second time.
                mAdapter.removeAll();
                try {
                    getReadingTestWords();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });
        listView = (PullDownListView) findViewById(R.id.content_view);
        listView.setAdapter(mAdapter);

        // Initial load without a pull gesture; exceptions from building the request, the DES step
        // included, are only printed.
        try {
            getReadingTestWords();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the get_advanced_words request: the encrypted time and device id come first, then the
     * fixed api and BNHighFrequencyTest strings, then the three list ids and the OAuth pair. The
     * call is enqueued, so the method returns before any data arrives.
     */
    private void getReadingTestWords() throws Exception {
        //DES加密的时间戳
        String time = DESUtils.encryptDES(Utillity.getSystemTime(getBaseContext()), "YOUR_KEY").trim();
        String uid = Utillity.getUniqueId(getBaseContext());
        ApiService service = RetrofitWrapper.getInstance().create(ApiService.class);
        Call<AdvancedWordsList> call = service.getAdvancedWordsList(time, uid, "api", "BNHighFrequencyTest", "get_advanced_words", aid, list_id, sublist_id, userCenter.getUser().getOauth_token(), userCenter.getUser().getOauth_token_secret());
        call.enqueue(new Callback<AdvancedWordsList>() {
            @Override
            public void onResponse(Call<AdvancedWordsList> call, Response<AdvancedWordsList> response) {
                // A null, unsuccessful or bodiless response ends the refresh as FAIL without a
                // message.
                if (response != null && response.isSuccessful() && response.body() != null) {
                    AdvancedWordsList wordsList = response.body();
                    // Only code 3 counts as success; any other code fails the refresh and toasts
                    // the server's status text.
                    if (wordsList.getCode() == 3) {
                        // addItem takes the whole data payload in one call, and
                        // notifyDataSetChanged then redraws the list.
                        mAdapter.addItem(wordsList.getData());
                        mAdapter.notifyDataSetChanged();
                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    } else {
                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                        ToastUtils.ToastShort(getBaseContext(), wordsList.getStatus());
                    }
                } else {
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                }

            }

            @Override
            public void onFailure(Call<AdvancedWordsList> call, Throwable t) {
                // Network or conversion errors only end the refresh as failed, with no toast.
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
            }
        });

    }

    /**
     * Packs the ids and title into the extras that onCreate reads back; for example, launch(a, t,
     * "5", "2", "7") gives aid 5, list 2 and sublist 7 for both requests.
     */
    public static void launch(Activity activity, String title, String aid, String list, String sublist) {
        Intent intent = new Intent(activity, AdvancedWordsListActivity.class);
        intent.putExtra(KEY_LIST, list);
        intent.putExtra("aid", aid);
        intent.putExtra(KEY_SUBLIST, sublist);
        intent.putExtra(KEY_TITLE, title);
        activity.startActivity(intent);

    }

    @Override
    public void onClick(View v) {
        // Only the back button and the test view register this listener.
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_word_test:
                try {
                    checkUserTestResult();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Asks the server, with action check_advanced_result, about the test state of this list, using
     * the same signing and ids as the list request.
     */
    private void checkUserTestResult() throws Exception {
        //DES加密的时间戳
        String time = DESUtils.encryptDES(Utillity.getSystemTime(getBaseContext()), "YOUR_KEY").trim();
        String uid = Utillity.getUniqueId(getBaseContext());
        ApiService service = RetrofitWrapper.getInstance().create(ApiService.class);
        Call<ReadingWordsTestFeedback> call = service.getAdvancedWordsTestCheck(time, uid, "api", "BNHighFrequencyTest", "check_advanced_result", aid, list_id, sublist_id, userCenter.getUser().getOauth_token(), userCenter.getUser().getOauth_token_secret());
        call.enqueue(new Callback<ReadingWordsTestFeedback>() {
            @Override
            public void onResponse(Call<ReadingWordsTestFeedback> call, final Response<ReadingWordsTestFeedback> response) {
                if (response != null && response.isSuccessful() && response.body() != null) {
                    ReadingWordsTestFeedback result = response.body();
                    // Code 14 opens the result screen and code 15 opens the test; any other code,
                    // an unsuccessful response or a failure changes nothing on screen.
                    if (Utillity.convertStringToInt(result.getCode()) == 14) {
                        AdvancedTestResultActivity.launch(AdvancedWordsListActivity.this, aid, list_id, sublist_id);
                    }
                    if (Utillity.convertStringToInt(result.getCode()) == 15) {
                        AdvancedTestActivity.launch(AdvancedWordsListActivity.this, aid, list_id, sublist_id);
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
        // The adapter created in onCreate is shut down after the base class teardown.
        mAdapter.shutdown();
    }
}
