/*
 * Shows the wrong words from the user's latest test on one high-frequency unit, named by the list
 * and sublist ids in the launching intent. One request fills the adapter: an empty result hides
 * the list, switches the texts and broadcasts a reload notice, while a non-empty result adds the
 * words and a tip. The retest button opens the test for the same unit and closes this screen.
 */
package com.zenrito.satxbs.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrito.satxbs.R;
import com.zenrito.satxbs.adapter.HighTestResultListAdapter;
import com.zenrito.satxbs.db.UserCenter;
import com.zenrito.satxbs.net.bean.ReadingTestWords;
import com.zenrito.satxbs.net.retrofit.RetrofitWrapper;
import com.zenrito.satxbs.net.service.ApiService;
import com.zenrito.satxbs.util.DESUtils;
import com.zenrito.satxbs.util.ToastUtils;
import com.zenrito.satxbs.util.Utillity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 高频词汇单元最近一次测试的错词
 */
public class HighFrequencyTestResultActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys shared by launch and onCreate, so both must use these constants.
     */
    private static final String KEY_LIST = "list";
    private static final String KEY_SUBLIST = "sublist";
    private TextView tv_tip;
    private TextView tv_retest;
    private ListView listView;
    private UserCenter userCenter;
    /**
     * Ids of the unit from the intent; they go to the result request and to the retest screen.
     */
    private String list;
    private String sublist;
    private HighTestResultListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reading_test_result);
        list = getIntent().getStringExtra(KEY_LIST);
        sublist = getIntent().getStringExtra(KEY_SUBLIST);
        userCenter = UserCenter.getInstance();
        ImageButton ibBack = (ImageButton) findViewById(R.id.ib_back);
        ibBack.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.list_view);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        tv_retest = (TextView) findViewById(R.id.tv_retest);
        tv_retest.setOnClickListener(this);
        mAdapter = new HighTestResultListAdapter(this);
        listView.setAdapter(mAdapter);
        try {
            getUserHighTestResult();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getUserHighTestResult() throws Exception {
        // Precondition: a user must be signed in, since the token and secret are read from
        // getUser() directly.
        String time = DESUtils.encryptDES(Utillity.getSystemTime(getBaseContext()), "YOUR_KEY").trim();
        String uid = Utillity.getUniqueId(getBaseContext());
        ApiService service = RetrofitWrapper.getInstance().create(ApiService.class);
        Call<ReadingTestWords> call = service.getUserReadingTestResult(time, uid, "api", "BNHighFrequencyTest",
                "high_frequency_test_result", list, sublist, userCenter.getUser().getOauth_token(), userCenter.getUser().getOauth_token_secret());
        call.enqueue(new Callback<ReadingTestWords>() {
            @Override
            public void onResponse(Call<ReadingTestWords> call, Response<ReadingTestWords> response) {
                if (response != null && response.isSuccessful() && response.body() != null) {
                    ReadingTestWords testWords = response.body();
                    // The code arrives as a string and is converted before comparing; only code 3
                    // shows words, any other code shows the server's status text as a toast.
                    if (Utillity.convertStringToInt(testWords.getCode()) == 3) {
                        // Null data and an empty list both mean no wrong words: the list is
                        // hidden, the tip and button switch to the no-wrong-words texts, and other
                        // screens are told to reload.
                        if (testWords.getData() == null || testWords.getData().size() == 0) {
                            listView.setVisibility(View.GONE);
                            tv_tip.setText(R.string.no_wrong_words);
                            tv_retest.setText(R.string.test_again);
                            sendTestSuccessfulNotification();
                        } else {
                            // Otherwise the words go into the adapter and the tip says there are
                            // wrong words; the retest button keeps its layout text.
                            mAdapter.addItem(testWords.getData());
                            tv_tip.setText(R.string.has_wrong_words);
                        }
                    } else {
                        ToastUtils.ToastShort(getBaseContext(), testWords.getStatus());
                    }
                }
            }

            // A transport failure leaves the screen as laid out, with an empty list and no
            // message.
            @Override
            public void onFailure(Call<ReadingTestWords> call, Throwable t) {
            }
        });
    }

    /**
     * 没有错词时，通知列表重新加载（解锁下一单元）
     */
    private void sendTestSuccessfulNotification() {
        // Any receiver must listen for this exact action string; LocalBroadcastManager delivers it
        // only within this app's process.
        Intent intent = new Intent("com.zenrito.satxbs.reload.data");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Opens the result for one unit; both ids go in as string extras that onCreate reads back.
     */
    public static void launch(Activity activity, String list, String sublist) {
        Intent intent = new Intent(activity, HighFrequencyTestResultActivity.class);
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
            case R.id.tv_retest:
                // Retesting opens the test for the same list and sublist and finishes this screen,
                // so going back from the test does not return to the old result.
                HighFrequencyWordsTestActivity.launch(this, list, sublist);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is created in onCreate and used only by this screen, so it is shut down
        // together with the activity.
        mAdapter.shutdown();
    }
}
