/*
 * Runs a timed vocabulary test for the list and sublist passed in the launch intent. onCreate
 * fetches the words and fills a pager the user cannot swipe. Two runnables on one Handler then
 * drive the test: one ticks every second to show a countdown, turn the page every TEST_TIME
 * seconds and finally submit; the other fills a progress bar every 100 ms. Pages report answers
 * into testResults through setTestResult. Submitting sends each word with no entry or an entry of
 * "0" to the server, then opens the result screen. Text-to-speech reads each new word unless the
 * voice button is selected, and leaving asks for confirmation first.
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
import com.zenrito.satxbs.adapter.WordsTestPageAdapter;
import com.zenrito.satxbs.db.UserCenter;
import com.zenrito.satxbs.net.bean.ReadingWordsTestFeedback;
import com.zenrito.satxbs.net.bean.WordsTest;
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
 * Implements WordsTestCallBack so the pager's pages can hand their answers back through
 * setTestResult.
 */
public class ReadingHighWordsTestActivity extends FragmentActivity implements View.OnClickListener, WordsTestCallBack {

    private TextView tvTitle, tv_timeout;

    private ImageButton ibBack, ib_voice_open;

    private NoScrollViewPager noScrollViewPager;

    private WordsTestPageAdapter wordsTestPageAdapter;
    /**
     * One main-thread Handler shared by both timers; back() and onDestroy remove callbacks from
     * it, and since every post runs on the UI thread the runnables can touch views directly.
     */
    private Handler handler = new Handler();
    private AlertDialog rejectDialog;

    private WordsTest wordsTest;

    /**
     * Seconds each word stays on screen; it is also multiplied by the word count to give the whole
     * test length in timeOut.
     */
    private static final int TEST_TIME = 3;
    private static final String KEY_LIST = "list";


    private static final String KEY_SUBLIST = "sublist";

    private String list, sublist;
    /**
     * Countdown labels picked by timeCount % TEST_TIME, so a tick of 4 gives index 1 and shows
     * "2".
     */
    private static final String[] numberArray = {
            "3",
            "2",
            "1",
            "0",
    };
    /**
     * Total test length in seconds, set once the word list arrives; 10 words give 30.
     */
    private int timeOut;
    // Ticks once per second: shows the countdown, moves to the next word every TEST_TIME seconds
    // and submits the result when the total time is used up.
    private Runnable runnable = new Runnable() {
        // Seconds since the timer was first posted; it starts at 0 and rises by one on every run,
        // including the final one.
        private int timeCount;

        @Override
        public void run() {
            // With 2 words timeOut is 6: ticks 0 to 5 show 3,2,1,3,2,1 and turn the page at tick
            // 3, and tick 6 submits about six seconds after the start.
            if (timeCount == timeOut) {
                // No repost happens on this branch, so the countdown ends here whether or not the
                // submit succeeds.
                handler.removeCallbacks(runnable);
                try {
                    feedbackUserReadingWordsTest();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                int t = timeCount % TEST_TIME;
                tv_timeout.setText(numberArray[t]);
                // The timeCount != 0 check keeps the first word from being skipped on the very
                // first tick, when t is also 0.
                if (t == 0 && timeCount != 0) {
                    jumpNextWordTest();
                }
                handler.postDelayed(this, 1000);
            }
            timeCount++;
        }
    };
    private ProgressBar progress_time_out;
    /**
     * Fills progress_time_out in 100 ms steps; with its max set to timeOut * 10 the bar is full
     * after timeOut seconds, e.g. 60 steps for 2 words.
     */
    private Runnable time_out_runnable = new Runnable() {
        private int timeCount;

        @Override
        public void run() {

            // The count is raised before it is drawn, so the first run already shows one step and
            // the last run shows the max and stops reposting.
            timeCount++;
            progress_time_out.setProgress(timeCount);
            if (timeCount == progress_time_out.getMax()) {
                handler.removeCallbacks(time_out_runnable);
            } else {
                handler.postDelayed(this, 100);
            }
        }
    };

    private UserCenter userCenter;

    private TextToSpeech mSpeech;

    /**
     * Builds the submission from wordsTest and testResults and posts it with the intent's list and
     * sublist and the user's OAuth token pair. The result screen opens only when the server
     * replies with code "3".
     */
    private void feedbackUserReadingWordsTest() throws Exception {
        MobclickAgent.onEvent(this, "200_high_test_success", "精讲词汇测试完毕");
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();
        for (int i = 0; i < wordsTest.getData().size(); i++) {

            // Keys must match the form the pages use when they call setTestResult, because lookups
            // go by this index string.
            String key = Utillity.convertIntToString(i);
            Set<String> keys = testResults.keySet();
            // A word goes into the submission when its page never reported it or reported "0";
            // other values leave it out.
            if (!keys.contains(key) || testResults.get(key).equals("0")) {
                WordsTest.Test word = wordsTest.getData().get(i);
                Map<String, String> item = new HashMap<>();
                item.put("list", word.getList());
                item.put("sublist", word.getSublist());
                item.put("word", word.getWord());
                item.put("type", word.getType());
                result.add(item);
            }


        }

        Gson gson = new Gson();
        // Gson turns the list of maps into a JSON array of objects with list, sublist, word and
        // type fields, sent as one form value.
        String resultJson = gson.toJson(result);

        ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);
        String systemTime = Utillity.getSystemTime(getBaseContext());
        String uid = Utillity.getUniqueId(getBaseContext());
        // The request time is DES-encrypted and trimmed the same way as in the load request.
        String time = DESUtils.encryptDES(systemTime, "SATXIAOY").trim();
        Call<ReadingWordsTestFeedback> call = apiService.feedbackUserReadingWordsTest(time, uid, "api", "BNReadingWords", "reading_words_test_feedback", list, sublist, resultJson, userCenter.getUser().getOauth_token(), userCenter.getUser().getOauth_token_secret());
        call.enqueue(new Callback<ReadingWordsTestFeedback>() {
            @Override
            public void onResponse(Call<ReadingWordsTestFeedback> call, Response<ReadingWordsTestFeedback> response) {
                // HTTP errors and empty bodies are ignored here, so the user stays on the finished
                // test screen with no message.
                if (response != null && response.isSuccessful() && response.body() != null) {
                    ReadingWordsTestFeedback readingWordsTestFeedback = response.body();
                    if (readingWordsTestFeedback.getCode().equals("3")) {
                        ReadingTestResultActivity.launch(ReadingHighWordsTestActivity.this, list, sublist);
                        // Finishing after the launch removes the test from the back stack, so
                        // going back from the results does not restart the timers.
                        finish();
                    } else {
                        ToastUtils.ToastShort(getBaseContext(), readingWordsTestFeedback.getStatus());
                    }
                }
            }

            @Override
            public void onFailure(Call<ReadingWordsTestFeedback> call, Throwable t) {
                ToastUtils.ToastShort(getBaseContext(), "提交失败，请检查网络");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending post, stopping both timers so none tick after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
        // The TTS engine holds a service binding that is released here.
        if (mSpeech != null)
            mSpeech.shutdown();
    }

    /**
     * Both extras travel as strings under KEY_LIST and KEY_SUBLIST, and onCreate reads them back
     * under the same keys.
     */
    public static void launch(Activity activity, String list, String sublist) {
        Intent intent = new Intent(activity, ReadingHighWordsTestActivity.class);
        intent.putExtra(KEY_SUBLIST, sublist);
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
        }

        // The engine starts asynchronously, so speak calls made before onInit succeeds may produce
        // no sound; a missing or unsupported English voice is only logged.
        mSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {

            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    int result = mSpeech.setLanguage(Locale.ENGLISH);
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
        // Created before the load starts, so the map exists before any page can report a result.
        testResults = new HashMap<>();
        FragmentManager fm = getSupportFragmentManager();
        wordsTestPageAdapter = new WordsTestPageAdapter(fm, this);
        noScrollViewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
        noScrollViewPager.setAdapter(wordsTestPageAdapter);
        // With paging off, only jumpNextWordTest moves between words, which keeps each page tied
        // to the timer.
        noScrollViewPager.setPagingEnabled(false);

        try {
            getUserReadingWordsTestList();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads the word list; on code "3" it sizes both timers from the word count, hands the data to
     * the adapter, starts both runnables at once and speaks the first word.
     */
    private void getUserReadingWordsTestList() throws Exception {
        String time = DESUtils.encryptDES(Utillity.getSystemTime(getBaseContext()), "SATXIAOY").trim();
        String uid = Utillity.getUniqueId(getBaseContext());
        ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);
        Call<WordsTest> call = apiService.getUserReadingWordsTest(time, uid, "api", "BNReadingWords", "reading_words_test", list, sublist, userCenter.getUser().getOauth_token(), userCenter.getUser().getOauth_token_secret());
        call.enqueue(new Callback<WordsTest>() {
            @Override
            public void onResponse(Call<WordsTest> call, Response<WordsTest> response) {
                if (response != null && response.isSuccessful() && response.body() != null) {

                    // wordsTest is stored before the code check, so later calls see the body even
                    // when the code is not "3".
                    wordsTest = response.body();
                    if (wordsTest.getCode().equals("3")) {
                        timeOut = wordsTest.getData().size() * TEST_TIME;
                        // Ten progress steps per second match the 100 ms period of
                        // time_out_runnable.
                        progress_time_out.setMax(timeOut * 10);
                        wordsTestPageAdapter.setData(wordsTest);
                        wordsTestPageAdapter.notifyDataSetChanged();
                        // Posted only after the data is set, because the runnable reads the word
                        // count and calls jumpNextWordTest, both of which need wordsTest.
                        handler.postDelayed(runnable, 0);
                        handler.postDelayed(time_out_runnable, 0);
                        // A selected voice button means muted; the same check guards speech in
                        // jumpNextWordTest.
                        if (!ib_voice_open.isSelected()) {
                            String word = wordsTest.getData().get(0).getWord();
                            mSpeech.speak(word, TextToSpeech.QUEUE_FLUSH, null);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<WordsTest> call, Throwable t) {
                ToastUtils.ToastShort(getBaseContext(), "加载失败，请检查网络");
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ib_back:
                back();
                break;
            case R.id.ib_voice_open:
                // Toggling only changes the selected state; speech that has already started keeps
                // playing, and the new state applies from the next word.
                ib_voice_open.setSelected(!ib_voice_open.isSelected());
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Builds a new confirmation dialog on each call and keeps it in rejectDialog so the cancel
     * button can dismiss it.
     */
    public void back() {
        rejectDialog = new AlertDialog.Builder(this, R.style.SATAlerDialogStyle).setTitle(R.string.tv_prompt).setMessage("是否停止测试？").setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming stops both timers and finishes without submitting, so no results are
                // sent.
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
     * Writes to the layout's own title view; this String overload does not change the window
     * title.
     */
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * Advances one page and speaks the new word unless muted; on the last page it returns to the
     * first page without speaking.
     */
    public void jumpNextWordTest() {
        int item = noScrollViewPager.getCurrentItem();
        // With 3 words, items 0 and 1 advance to 1 and 2, while item 2 takes the else branch.
        if (item < wordsTest.getData().size() - 1) {
            item++;
            noScrollViewPager.setCurrentItem(item, true);
            if (!ib_voice_open.isSelected()) {
                String word = wordsTest.getData().get(item).getWord();
                mSpeech.speak(word, TextToSpeech.QUEUE_FLUSH, null);
            }
        } else {
            noScrollViewPager.setCurrentItem(0, true);
        }
    }

    /**
     * Maps each word's index string to the result its page reported; it is read only when the test
     * is submitted.
     */
    private Map<String, String> testResults;

    @Override
    public void setTestResult(Map<String, String> result) {
        // putAll overwrites an earlier entry for the same key, so the latest report for a word
        // wins.
        testResults.putAll(result);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with MobclickAgent.onPause in onPause so the analytics session covers only the
        // time this screen is in front.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
