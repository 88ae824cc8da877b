/*
 * Lists the sublists of one word list, with the list id and title taken from the launching intent.
 * A local broadcast receiver for the reload action is registered before the layout is inflated and
 * is unregistered in onDestroy. The initial load, pull-to-refresh and a reload broadcast all use
 * getUserReadingWordsTestSubList. Refresh and reload clear the adapter first because the response
 * appends rows. Tapping a row opens the word list for that sublist.
 */
package com.zenrito.satxbs.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenrito.satxbs.R;
import com.zenrito.satxbs.adapter.ReadingTestSublistAdapter;
import com.zenrito.satxbs.db.UserCenter;
import com.zenrito.satxbs.net.bean.ReadingTestSublist;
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
 * 记录列表
 */
public class ReadingTestSublistActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton ibBack;
    /**
     * Keys for the list id and title extras, written by launch and read back in onCreate.
     */
    private static final String KEY_LIST = "list";
    private static final String KEY_TITLE = "title";
    private String list_id;
    private String list_title;
    private PullDownListView mListView;
    private ReadingTestSublistAdapter mAdapter;
    private UserCenter userCenter;
    private TextView tvTitle;
    private PullToRefreshLayout pullToRefreshLayout;
    /**
     * Held so onDestroy can unregister from the same manager that onCreate registered with.
     */
    private LocalBroadcastManager mLocalBroadcastManager;
    // 广播接收者
    private BroadcastReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册广播接收者，监听重新获取网络数据
        mLocalBroadcastManager= LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zenrito.satxbs.reload.data");//只有持有相同的action的接受者才能接收此广播
        // mAdapter is assigned later in onCreate, but LocalBroadcastManager delivers broadcasts
        // through a main-thread handler, so onReceive cannot run before onCreate returns.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the reload action, which ReadingTestResultActivity sends when a test has no
                // wrong words, triggers a clear and refetch.
                if (intent.getAction().equals("com.zenrito.satxbs.reload.data")) {
                    try {
                        // Clearing first matters because onResponse appends rows; without it each
                        // reload would duplicate every row.
                        mAdapter.removeAll();
                        getUserReadingWordsTestSubList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        //注册广播
        mLocalBroadcastManager.registerReceiver(mReceiver,intentFilter);
        

        // A missing extra leaves list_id or list_title null; a null title shows as an empty
        // header.
        Intent intent = getIntent();
        if (intent != null) {
            list_id = intent.getStringExtra(KEY_LIST);
            list_title = intent.getStringExtra(KEY_TITLE);
        }
        setContentView(R.layout.activity_reading_test_list);
        userCenter = UserCenter.getUserCenter(getBaseContext());
        mAdapter = new ReadingTestSublistAdapter(this);
        ibBack = (ImageButton) findViewById(R.id.ib_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(list_title);
        ibBack.setOnClickListener(this);
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                try {
                    // Old rows are removed before the request is sent, so they stay cleared if the
                    // request then fails.
                    mAdapter.removeAll();
                    getUserReadingWordsTestSubList();
                }catch (Exception e){
                    e.printStackTrace();
                    // If the request cannot even be built, the refresh is ended with FAIL so the
                    // pull indicator does not keep spinning.
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            }
        });
        mListView = (PullDownListView) findViewById(R.id.content_view);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast assumes every adapter item is a ReadingTestSublist.ResultBean, which
                // holds as long as addItem only receives the data of a sublist response.
                ReadingTestSublist.ResultBean item = (ReadingTestSublist.ResultBean) mAdapter.getItem(position);
                // Arguments go to launch in the order title, list id, sublist id; the row name
                // becomes the next screen's title.
                ReadingTestWordsListActivity.launch(ReadingTestSublistActivity.this, item.getName(), list_id, item.getSublist());
            }
        });
        try {
            // The first load, with no pull gesture involved; its callback still calls
            // refreshFinish on the layout.
            getUserReadingWordsTestSubList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void launch(Activity activity, String list, String title) {
        Intent intent = new Intent(activity, ReadingTestSublistActivity.class);
        intent.putExtra(KEY_LIST, list);
        intent.putExtra(KEY_TITLE, title);
        activity.startActivity(intent);
    }


    /**
     * Builds a token from the encrypted system time, sends the list id with the OAuth pair, and
     * handles the reply on the main thread through Retrofit's enqueue.
     */
    private void getUserReadingWordsTestSubList() throws Exception{
        String token = DESUtils.encryptDES(Utillity.getSystemTime(getBaseContext()),"DES__KEY").trim();
        String unique = Utillity.getUniqueId(getBaseContext());
        ApiService service = RetrofitWrapper.getInstance().create(ApiService.class);
        Call<ReadingTestSublist> call = service.getUserReadingWordTestSubList(token, unique,"api","BNReadingWords",
                "reading_test_sublist", list_id, userCenter.getUser().getOauth_token(), userCenter.getUser().getOauth_token_secret());
        call.enqueue(new Callback<ReadingTestSublist>() {
            @Override
            public void onResponse(Call<ReadingTestSublist> call, Response<ReadingTestSublist> response) {
                if (response != null && response.isSuccessful() && response.body() != null) {
                    ReadingTestSublist sublist = response.body();
                    // Only a parsed code of 3 ends the refresh with SUCCEED and appends the data;
                    // any other code ends it with FAIL and shows the server's status text.
                    if(Utillity.convertStringToInt(sublist.getCode())==3){
                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                        mAdapter.addItem(sublist.getData());
                        mAdapter.notifyDataSetChanged();
                    }else{
                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                        ToastUtils.ToastShort(getBaseContext(),sublist.getStatus());
                    }
                }else{
                    // An HTTP error or empty body also ends the refresh with FAIL, but shows no
                    // message.
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                }
            }

            @Override
            public void onFailure(Call<ReadingTestSublist> call, Throwable t) {
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
            }
        });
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
        // Matches the registration in onCreate; without it the receiver would stay in the manager
        // and keep this finished activity reachable.
        mLocalBroadcastManager.unregisterReceiver(mReceiver);
    }
}
