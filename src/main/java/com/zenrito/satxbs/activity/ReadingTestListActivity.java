/*
 * Lists the reading tests for one range of lessons, using the begin, end and title values from its
 * launch intent. The list loads in onCreate, on each pull-down refresh, and whenever a local
 * broadcast with the reload action arrives. Each reload empties the adapter before refetching.
 * Tapping a row opens ReadingTestSublistActivity for that row's list and name. The receiver is
 * registered in onCreate and unregistered in onDestroy, which limits reloads to this activity's
 * lifetime.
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
import com.zenrito.satxbs.adapter.ReadingTestListAdapter;
import com.zenrito.satxbs.db.UserCenter;
import com.zenrito.satxbs.net.bean.ReadingTestList;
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

public class ReadingTestListActivity extends BaseActivity implements View.OnClickListener {

    private PullDownListView mListView;
    private ReadingTestListAdapter mAdapter;
    PullToRefreshLayout pullToRefreshLayout;
    ImageButton ibBack;


    private UserCenter userCenter;

    private BroadcastReceiver mReceiver;

    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Range bounds taken unchanged from the intent extras and sent as-is with every list request.
     */
    private String begin, end;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reading_test_list);
        begin = getIntent().getStringExtra("begin");
        end = getIntent().getStringExtra("end");
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        // Another screen can make this list refetch by sending a local broadcast with this action.
        filter.addAction("com.zenrito.satxbs.reload.data");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The action is checked again even though the filter has only this one action, so
                // a broadcast with any other action does nothing.
                if (intent.getAction().equals("com.zenrito.satxbs.reload.data")) {
                    try {
                        // mAdapter is assigned later in onCreate; this works because broadcasts
                        // are delivered on the main thread only after onCreate has returned.
                        mAdapter.removeAll();
                        getUserReadingWordsTestList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        mLocalBroadcastManager.registerReceiver(mReceiver, filter);
        userCenter = UserCenter.getUserCenter(getBaseContext());
        mAdapter = new ReadingTestListAdapter(this);
        ibBack = (ImageButton) findViewById(R.id.ib_back);
        ibBack.setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getIntent().getStringExtra("title"));
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                try {

                    mAdapter.removeAll();
                    getUserReadingWordsTestList();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Unlike the initial load, a failure while building the request here still
                    // ends the refresh indicator.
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
                ReadingTestList.ResultBean bean = (ReadingTestList.ResultBean) mAdapter.getItem(position);
                // bean.getList() becomes the list value that later screens pass on to their
                // requests.
                ReadingTestSublistActivity.launch(ReadingTestListActivity.this, bean.getList(), bean.getName());
            }
        });
        try {
            getUserReadingWordsTestList();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Extras are stored under "begin", "end" and "title", the keys onCreate reads back.
     */
    public static void launch(Activity activity, String begin, String end, String title) {
        Intent intent = new Intent(activity, ReadingTestListActivity.class);
        intent.putExtra("begin", begin);
        intent.putExtra("end", end);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    /**
     * Unlike the lesson list, this request carries the logged-in user's OAuth token pair, so
     * UserCenter must hold a user before it runs.
     */
    private void getUserReadingWordsTestList() throws Exception {
        String time = DESUtils.encryptDES(Utillity.getSystemTime(getBaseContext()), "SATXIAOY").trim();
        String uniqueId = Utillity.getUniqueId(getBaseContext());
        ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);
        Call<ReadingTestList> call = apiService.getUserReadingWordTestList(time, uniqueId, "api", "BNReadingWords", "reading_lession_words", begin, end, userCenter.getUser().getOauth_token(), userCenter.getUser().getOauth_token_secret());
        call.enqueue(new Callback<ReadingTestList>() {

            @Override
            public void onResponse(Call<ReadingTestList> call, Response<ReadingTestList> response) {
                if (response == null || !response.isSuccessful() || response.body() == null) {
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                    return;
                }

                ReadingTestList readingTestList = response.body();
                // The string code is converted to an int before comparing; only 3 counts as
                // success and loads the rows.
                if (Utillity.convertStringToInt(readingTestList.getCode()) == 3) {
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    mAdapter.addItem(readingTestList.getData());
                    mAdapter.notifyDataSetChanged();


                } else {
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                    // Any other code ends the refresh as failed and shows the server's status
                    // text.
                    ToastUtils.ToastShort(getBaseContext(), readingTestList.getStatus());
                }
            }

            @Override
            public void onFailure(Call<ReadingTestList> call, Throwable t) {

                // A network failure only ends the refresh indicator; no message is shown.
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
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate, so reload broadcasts no longer reach this
        // finished activity.
        mLocalBroadcastManager.unregisterReceiver(mReceiver);


    }
}
