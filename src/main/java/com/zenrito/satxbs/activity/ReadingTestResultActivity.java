/*
 * Shows the words a user answered wrongly in a reading word test for one list and sublist pair.
 * onCreate reads the two ids from the launching intent, binds the views and sends one asynchronous
 * request. The callback either fills the adapter with the wrong words or, when there are none,
 * centres a tip, relabels the retest button and broadcasts the reload action so a listening
 * sublist screen refetches its data. The retest button opens the test screen with the same ids and
 * closes this one.
 */
package com.zenrito.satxbs.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrito.satxbs.R;
import com.zenrito.satxbs.adapter.ReadingTestWordsListAdapter;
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

public class ReadingTestResultActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra keys shared by launch, which writes them, and onCreate, which reads them, so both
     * sides must use the same constants.
     */
    private static final String KEY_LIST = "list";
    private static final String KEY_SUBLIST = "sublist";
    TextView tv_tip;
    TextView tv_retest;
    private ListView listView;
    private ImageButton ibBack;
    private UserCenter userCenter;
    private String list;
    private String sublist;
    private ReadingTestWordsListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reading_test_result);

        // Without the extras, list and sublist stay null and are passed into the request
        // unchanged.
        Intent intent = getIntent();
        if (intent != null) {
            list = intent.getStringExtra(KEY_LIST);
            sublist = intent.getStringExtra(KEY_SUBLIST);
        }
        // Supplies the OAuth token and secret that getUserReadingTestResult sends with the
        // request.
        userCenter = UserCenter.getUserCenter(getBaseContext());

        ibBack = (ImageButton) findViewById(R.id.ib_back);
        ibBack.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.list_view);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        tv_retest = (TextView) findViewById(R.id.tv_retest);
        tv_retest.setOnClickListener(this);
        mAdapter = new ReadingTestWordsListAdapter(this);
        listView.setAdapter(mAdapter);
        // An exception while building the request, such as a token encryption failure, is only
        // printed, so the screen stays with an empty list and its layout tip text.
        try{
            getUserReadingTestResult();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void getUserReadingTestResult() throws Exception{
        // A fresh token is made on each call by DES-encrypting the device system time and trimming
        // surrounding whitespace from the result.
        String token = DESUtils.encryptDES(Utillity.getSystemTime(getBaseContext()),"DES__KEY").trim();
        ApiService service = RetrofitWrapper.getInstance().create(ApiService.class);
        String unique = Utillity.getUniqueId(getBaseContext());
        // Arguments are positional: token, device id, the fixed "api", module and action names,
        // the two ids, then the OAuth pair, in the order the service method declares them.
        Call<ReadingTestWords> call = service.getUserReadingTestResult(token,unique,"api","BNReadingWords",
                "user_reading_test_list",list,sublist,userCenter.getUser().getOauth_token(),userCenter.getUser().getOauth_token_secret());
        // Retrofit on Android delivers these callbacks on the main thread, so the views below are
        // changed directly.
        call.enqueue(new Callback<ReadingTestWords>() {
            @Override
            public void onResponse(Call<ReadingTestWords> call, Response<ReadingTestWords> response) {
                // An unsuccessful HTTP status or a null body is dropped without any message.
                if(response!=null && response.isSuccessful() && response.body()!=null ){
                    ReadingTestWords testWords = response.body();
                    // The code string is parsed to an int, and only the value 3 leads to showing
                    // data; any other value shows the server's status text.
                    if(Utillity.convertStringToInt(testWords.getCode())==3){
                        // A null list and an empty list are both treated as having no wrong words.
                        if(testWords.getData()==null || testWords.getData().size()==0){
                            listView.setVisibility(View.GONE);
                            // With the list gone, new MATCH_PARENT params centred in the parent
                            // let the tip take the whole screen; they replace any rules the layout
                            // file gave the tip.
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                            params.addRule(RelativeLayout.CENTER_IN_PARENT);
                            tv_tip.setLayoutParams(params);
                            tv_tip.setText(R.string.no_wrong_words);
                            tv_retest.setText(R.string.test_again);
                            // Tells the sublist screen, if it is still alive, to clear and reload
                            // its rows.
                            sendTestSuccessfulNotification();
                        }else{
                            // The adapter starts empty and this screen loads only once, so
                            // appending without clearing first gives the full result.
                            mAdapter.addItem(testWords.getData());
                            mAdapter.notifyDataSetChanged();
                            tv_tip.setText(R.string.has_wrong_words);
                        }
                    }else{
                        ToastUtils.ToastShort(getBaseContext(), testWords.getStatus());
                    }
                }
            }

            @Override
            public void onFailure(Call<ReadingTestWords> call, Throwable t) {
                // Shown for transport failures only; HTTP error statuses arrive in onResponse
                // instead.
                ToastUtils.ToastShort(getBaseContext(), "加载失败，请检查网络");
            }
        });
    }

    /**
     * 没有失败单词时，通知“记录中-列表”重新加载数据
     */
    private void sendTestSuccessfulNotification() {
        Intent intent=new Intent("com.zenrito.satxbs.reload.data");
        LocalBroadcastManager localBroadcastManager=LocalBroadcastManager.getInstance(this);
        localBroadcastManager.sendBroadcast(intent);
    }


    /**
     * Opens the result screen for the given list and sublist ids, which onCreate reads back
     * through the same extra keys.
     */
    public static void launch(Activity activity, String list, String sublist) {
        Intent intent = new Intent(activity, ReadingTestResultActivity.class);
        intent.putExtra(KEY_SUBLIST, sublist);
        intent.putExtra(KEY_LIST, list);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back: {
                finish();
            }
            break;
            case R.id.tv_retest:{
                retest();
            }
            break;
        }
    }

    /**
     * The test screen is started before this one finishes, so going back from the test skips this
     * old result.
     */
    private void retest() {
        ReadingHighWordsTestActivity.launch(this,list,sublist);
        finish();
    }
}
