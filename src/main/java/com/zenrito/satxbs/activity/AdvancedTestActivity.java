/*
 * Runs a timed word test. onCreate reads the aid, list and sublist extras and requests the word
 * list. When the server answers with code 3, the words go to the pager adapter and two Handler
 * runnables start. The one-second runnable counts down five seconds per word, moves the pager on
 * each time five seconds pass, and submits the test once every word has had its time; the 100 ms
 * runnable fills the progress bar over the same span. Pages report answers through setTestResult
 * into resultList, which the submit step reads, and a successful submit opens the result page and
 * closes this one.
 */
package com.zenrito.satxbs.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenrito.satxbs.R;
import com.zenrito.satxbs.adapter.AdvancedTestPageAdapter;
import com.zenrito.satxbs.db.UserCenter;
import com.zenrito.satxbs.net.bean.AdvancedTest;
import com.zenrito.satxbs.net.bean.ReadingWordsTestFeedback;
import com.zenrito.satxbs.net.retrofit.RetrofitWrapper;
import com.zenrito.satxbs.net.service.ApiService;
import com.zenrito.satxbs.util.DESUtils;
import com.zenrito.satxbs.util.ToastUtils;
import com.zenrito.satxbs.util.Utillity;
import com.zenrito.satxbs.view.widght.NoScrollViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 进阶词汇测试页
 */
public class AdvancedTestActivity extends FragmentActivity implements View.OnClickListener, WordsTestCallBack {
    /**
     * Extra keys used by launch, onCreate and onNewIntent; AdvancedTestResultActivity reads the
     * same values as literal strings.
     */
    private static final String KEY_LIST = "list";
    private static final String KEY_SUBLIST = "sublist";
    /**
     * Countdown labels indexed by the second within a word; the index is timeCount % TEST_TIME (0
     * to 4), so only "5" through "1" are ever shown.
     */
    private static final String[] numberArray = {"5", "4", "3", "2", "1", "0"};
    /**
     * Seconds each word stays on screen; the whole test lasts this times the number of words.
     */
    private static final int TEST_TIME = 5;
    private ImageButton ibBack;
    private TextView tvTitle;
    private NoScrollViewPager noScrollViewPager;
    private UserCenter userCenter;
    private AdvancedTest wordsTest;
    private AdvancedTestPageAdapter wordsTestPageAdapter;
    /**
     * Answers reported by the pages, keyed by the string form of each word's index; a missing key
     * or a value of "0" puts that word into the submission.
     */
    private Map<String, String> resultList;
    private AlertDialog rejectDialog;
    /**
     * Mute toggle: while it is selected, words are not spoken.
     */
    private ImageButton ib_voice_open;
    /**
     * Main-thread handler that drives both timers; onDestroy clears everything queued on it.
     */
    private Handler handler = new Handler();
    private TextToSpeech mSpeech;
    private TextView tv_timeout;
    private ProgressBar progress_time_out;

    /**
     * Progress timer ticking every 100 ms; with a max of timeOut * 10 it fills after timeOut
     * seconds, e.g. 3 words give timeOut 15, max 150, and 150 ticks of 100 ms.
     */
    private Runnable time_out_runnable = new Runnable() {
        private int timeCount;

        @Override
        public void run() {
            timeCount++;
            progress_time_out.setProgress(timeCount);
            if (timeCount == progress_time_out.getMax()) {
                handler.removeCallbacks(time_out_runnable);
            } else {
                handler.postDelayed(this, 100);
            }
        }
    };
    private String list;
    private String sublist;
    private String aid;
    /**
     * Total test seconds, set when the word list arrives; the one-second timer submits when its
     * count reaches this value.
     */
    private int timeOut;

    /**
     * 提交测试
     */
    private void feedbackAdvancedWordsTest() throws Exception {
        // Submits the test by sending a JSON array of {"word_id": id} objects, one per word that
        // has no key in resultList or whose key maps to "0". For example, if index 1 maps to "0"
        // and index 3 has no key, only words 1 and 3 are sent.
        MobclickAgent.onEvent(this, "200_high_test_success", "进阶词汇测试完毕");
        List<Map<String, String>> result = new ArrayList<>();
        for (int i = 0; i < wordsTest.getData().size(); i++) {
            String key = Utillity.convertIntToString(i);
            //如果一个答案没看见
            Set<String> keys = resultList.keySet();
            if (!keys.contains(key) || resultList.get(key).equals("0")) {
                AdvancedTest.Data word = wordsTest.getData().get(i);
                Map<String, String> mapData = new HashMap<>();
                mapData.put("word_id", word.getId());
                result.add(mapData);
            }
        }
        //将result 转换为json发送给服务器
        String resultJson = new Gson().toJson(result);
        // The request carries the DES-encrypted, trimmed system time, the device's unique id,
        // fixed route strings and the user's OAuth token and secret; userCenter.getUser() is
        // dereferenced, so a stored user is required.
        ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);
        String systemTime = Utillity.getSystemTime(getBaseContext());
        String uid = Utillity.getUniqueId(getBaseContext());
        //将time进行加密
        String time = DESUtils.encryptDES(systemTime, "YOUR_KEY").trim();
        Call<ReadingWordsTestFeedback> call = apiService.feedbackAdvancedWordsTest(time, uid,
                "api", "BNHighFrequencyTest", "advanced_test_feedback", aid, list, sublist, resultJson, userCenter.getUser().getOauth_token(), userCenter.getUser().getOauth_token_secret());

        call.enqueue(new Callback<ReadingWordsTestFeedback>() {
            @Override
            public void onResponse(Call<ReadingWordsTestFeedback> call, Response<ReadingWordsTestFeedback> response) {
                // Only a body with code "3" counts as success: it opens the result page with the
                // same parameters and closes this test. Any other code or an unsuccessful response
                // leaves the screen as it is, with no message.
                if (response != null && response.isSuccessful() && response.body() != null) {
                    ReadingWordsTestFeedback readingWordsTestFeedback = response.body();
                    if (readingWordsTestFeedback.getCode().equals("3")) {
                        AdvancedTestResultActivity.launch(AdvancedTestActivity.this, aid, list, sublist);
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<ReadingWordsTestFeedback> call, Throwable t) {
                // Only a toast is shown; the timers have already stopped, so nothing resubmits the
                // test.
                ToastUtils.ToastShort(AdvancedTestActivity.this, "提交失败，请检查网络");
            }
        });

    }

    /**
     * Per-second timer, traced for 3 words (timeOut 15): ticks 0 to 14 show the countdown, ticks 5
     * and 10 advance to the next word, and tick 15 stops and submits. timeCount is incremented
     * after the check, so tick n runs n seconds after the start.
     */
    private Runnable runnable = new Runnable() {
        private int timeCount;

        @Override
        public void run() {
            if (timeCount == timeOut) {
                handler.removeCallbacks(runnable);
                try {
                    feedbackAdvancedWordsTest();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                int t = timeCount % TEST_TIME;
                tv_timeout.setText(numberArray[t]);
                // Skipping tick 0 keeps the first word on screen for its full five seconds.
                if (t == 0 && timeCount != 0) {
                    jumpNextWordTest();
                }
                // Reposting happens only in this branch, so the timer stops itself once the test
                // is submitted.
                handler.postDelayed(this, 1000);
            }
            timeCount++;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops both timers and any pending posts so nothing touches views or submits after the
        // activity is gone; the TextToSpeech engine connection is released as well.
        handler.removeCallbacksAndMessages(null);
        if (mSpeech != null) {
            mSpeech.shutdown();
        }
    }

    /**
     * The aid, list and sublist passed here are sent unchanged with both the list request and the
     * submission.
     */
    public static void launch(Activity activity, String aid, String list, String sublist) {
        Intent intent = new Intent(activity, AdvancedTestActivity.class);
        intent.putExtra(KEY_SUBLIST, sublist);
        intent.putExtra("aid", aid);
        intent.putExtra(KEY_LIST, list);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reading_high_words_test);
        Intent intent = getIntent();
        if (intent != null) {
            list = intent.getStringExtra(KEY_LIST);
            sublist = intent.getStringExtra(KEY_SUBLIST);
            aid = intent.getStringExtra("aid");
        }
        //初始化发音器具
        mSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                //判断是否转化成功
                if (status == TextToSpeech.SUCCESS) {

                    int result = mSpeech.setLanguage(Locale.ENGLISH);
                    //如果result的结果是-1或-2的话
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.e("lanageTag", "not use");
                    }
                }
            }
        });
        userCenter = UserCenter.getUserCenter(getBaseContext());
        ibBack = (ImageButton) findViewById(R.id.ib_back);
        ibBack.setOnClickListener(this);
        ib_voice_open = (ImageButton) findViewById(R.id.ib_voice_open);
        ib_voice_open.setOnClickListener(this);
        tv_timeout = (TextView) findViewById(R.id.tv_timeout);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        progress_time_out = (ProgressBar) findViewById(R.id.progress_time_out);
        // Created before the word list is requested, so pages can report results as soon as they
        // exist.
        resultList = new HashMap<>();
        FragmentManager fm = getSupportFragmentManager();
        wordsTestPageAdapter = new AdvancedTestPageAdapter(fm, this);
        noScrollViewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
        noScrollViewPager.setAdapter(wordsTestPageAdapter);
        // Swipe paging is disabled, so only the timer moves between words.
        noScrollViewPager.setPagingEnabled(false);
        //请求数据填充视图
        try {
            getAdvancedWordsTestList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取进阶词汇测试列表
     *
     * @throws Exception
     */
    private void getAdvancedWordsTestList() throws Exception {
        // Loads the test words. On code 3 it sets the timing, fills the pager, starts both timers
        // at once and speaks the first word unless muted. Any other code, or a failed call, leaves
        // the pager empty and starts no timer.
        String time = DESUtils.encryptDES(Utillity.getSystemTime(getBaseContext()), "YOUR_KEY").trim();
        String uid = Utillity.getUniqueId(getBaseContext());
        ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);
        Call<AdvancedTest> call = apiService.getAdvancedWordsTest(time, uid,
                "api", "BNHighFrequencyTest", "advanced_words_test", aid, list, sublist, userCenter.getUser().getOauth_token(), userCenter.getUser().getOauth_token_secret());
        call.enqueue(new Callback<AdvancedTest>() {
            @Override
            public void onResponse(Call<AdvancedTest> call, Response<AdvancedTest> response) {
                if (response != null && response.isSuccessful() && response.body() != null) {
                    wordsTest = response.body();
                    if (wordsTest.getCode() == 3) {
                        //设置总共超时时间
                        timeOut = TEST_TIME * wordsTest.getData().size();
                        //初始化超时框
                        progress_time_out.setMax(timeOut * 10);
                        wordsTestPageAdapter.setData(wordsTest);
                        wordsTestPageAdapter.notifyDataSetChanged();
                        handler.postDelayed(runnable, 0);
                        handler.postDelayed(time_out_runnable, 0);
                        if (!ib_voice_open.isSelected()) {
                            String word = wordsTest.getData().get(0).getContent();
                            mSpeech.speak(word, TextToSpeech.QUEUE_FLUSH, null);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<AdvancedTest> call, Throwable t) {
                ToastUtils.ToastShort(AdvancedTestActivity.this, "加载失败，请检查网络");
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
            case R.id.ib_back:
                back();
                break;
            case R.id.ib_voice_open:
                // Toggles mute; the selected state is checked each time a word is about to be
                // spoken, so the change applies from the next word.
                ib_voice_open.setSelected(!ib_voice_open.isSelected());
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A back press goes through the same confirm dialog instead of closing at once.
        back();
    }

    /**
     * 检查用户是否要退出当前的词汇测试
     */
    public void back() {
        // Asks before leaving; the timers keep running while the dialog is open. "确定" removes both
        // timers before finishing so no submission fires later, and the dialog is kept in
        // rejectDialog so "点错了" can dismiss it.
        rejectDialog = new AlertDialog.Builder(this, R.style.SATAlerDialogStyle)
                .setTitle(R.string.tv_prompt)
                .setMessage("是否停止测试？")
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.removeCallbacks(runnable);
                        handler.removeCallbacks(time_out_runnable);
                        finish();
                    }
                }).setPositiveButton("点错了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (rejectDialog.isShowing()) {
                            rejectDialog.dismiss();
                        }
                    }
                }).create();
        Utillity.showDialogWithBreadTripStyle(rejectDialog);
    }

    /**
     * 设置标题
     */
    public void setTitle(String title) {
        // An overload taking String; it writes to the layout's own title view, not the window
        // title.
        tvTitle.setText(title);
    }

    /**
     * 跳转下一个试题
     */
    public void jumpNextWordTest() {

        // Advances the pager by one and speaks the new word unless muted; on the last page it
        // returns to page 0 without speaking. The timer calls this every TEST_TIME seconds, so
        // with N words the last page is reached at second 5 * (N - 1).
        int item = noScrollViewPager.getCurrentItem();
        //如果当前item小于试题总和
        if (item < wordsTest.getData().size() - 1) {
            item++;
            noScrollViewPager.setCurrentItem(item, true);
            if (!ib_voice_open.isSelected()) {
                String word = wordsTest.getData().get(item).getContent();
                mSpeech.speak(word, TextToSpeech.QUEUE_FLUSH, null);
            }
        } else {
            noScrollViewPager.setCurrentItem(0, true);
        }
    }

    @Override
    public void setTestResult(Map<String, String> result) {
        // Merges a page's answers into resultList; a key that is already present is overwritten by
        // the newer value.
        resultList.putAll(result);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);       //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the three parameters are refreshed; the loaded words and running timers are left as
        // they are, and the next submission sends the new values.
        aid = intent.getStringExtra("aid");
        list = intent.getStringExtra(KEY_LIST);
        sublist = intent.getStringExtra(KEY_SUBLIST);
    }
}
