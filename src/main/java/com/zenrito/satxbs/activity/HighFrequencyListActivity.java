/*
 * Shows the high-frequency word menu as an expandable list of groups and child levels, where
 * locked entries cannot be opened. The menu comes from get_menus, signed with a DES-encrypted
 * timestamp and the device id, plus the OAuth pair when a user is present. is_new from the
 * launching intent is sent as "1" or "0". Each successful load replaces mData and binds a new
 * adapter, and the click listeners read mData by group and child position. A local broadcast with
 * the reload action, registered in onCreate and unregistered in onDestroy, clears the adapter and
 * fetches the menu again.
 */
package com.zenrito.satxbs.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.zenrito.satxbs.R;
import com.zenrito.satxbs.adapter.HighWordsListAdapter;
import com.zenrito.satxbs.db.UserCenter;
import com.zenrito.satxbs.net.bean.HighWordsList;
import com.zenrito.satxbs.net.retrofit.RetrofitWrapper;
import com.zenrito.satxbs.net.service.ApiService;
import com.zenrito.satxbs.util.DESUtils;
import com.zenrito.satxbs.util.ToastUtils;
import com.zenrito.satxbs.util.Utillity;
import com.zenrito.satxbs.view.pull.PullToRefreshLayout;
import com.zenrito.satxbs.wxapi.WXEntryActivity;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HighFrequencyListActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshLayout pullToRefreshLayout;
    private ExpandableListView expandableListView;
    private HighWordsListAdapter expandableListAdapter;
    private List<HighWordsList.DataBean.ListBean> mData;
    private UserCenter userCenter;
    /**
     * Read from the launch extra, defaulting to true when the extra is absent.
     */
    private boolean is_new;
    private ProgressBar progressBar;


    public static void launch(Activity activity, boolean is_new) {
        Intent intent = new Intent(activity, HighFrequencyListActivity.class);
        intent.putExtra("is_new", is_new);
        activity.startActivity(intent);
    }


    /**
     * Pairs with the registration in onCreate, so the receiver does not outlive the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mLocalBroadcastManager.unregisterReceiver(mReceiver);
    }

    /**
     * Both are set in onCreate, before onDestroy can use them.
     */
    private BroadcastReceiver mReceiver;
    private LocalBroadcastManager mLocalBroadcastManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_high_frequency_list);
        is_new = getIntent().getBooleanExtra("is_new", true);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zenrito.satxbs.reload.data");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter holds only the reload action, so this check passes for every
                // delivered intent.
                if (intent.getAction().equals("com.zenrito.satxbs.reload.data")) {
                    try {
                        // The adapter is null until the first successful load, hence the check;
                        // clearing it removes the old rows at once, so a failed refetch leaves the
                        // list empty.
                        if (expandableListAdapter != null) {
                            expandableListAdapter.removeAll();
                        }
                        getHighWordsList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        mLocalBroadcastManager.registerReceiver(mReceiver, filter);
        userCenter = UserCenter.getUserCenter(this);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // There is no removeAll here: a successful load binds a new adapter, and a failed
                // one keeps the current rows.
                try {
                    getHighWordsList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });
        expandableListView = (ExpandableListView)findViewById(R.id.content_view);
        initExpandableListView();

        ImageButton backBtn = (ImageButton) findViewById(R.id.ib_back);
        backBtn.setOnClickListener(this);

        try {
            getHighWordsList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initExpandableListView() {
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                //判断是否锁定
                if (mData.get(groupPosition).getList().get(childPosition).getLock().equals("1")) {
                    if (userCenter.getUser() != null) {
                        ToastUtils.ToastShort(HighFrequencyListActivity.this, "请先通过前面的关卡");
                    } else {
                        WXEntryActivity.launch(HighFrequencyListActivity.this);
                    }
                } else {
                    // An unlocked child opens its word list by its list id and sublist id.
                    String list = mData.get(groupPosition).getList().get(childPosition).getListId();
                    String sublist = mData.get(groupPosition).getList().get(childPosition).getSublistId();
                    HighFrequencyWordsListActivity.launch(HighFrequencyListActivity.this, list, sublist);
                }
                // Returning true marks the child click as handled.
                return true;
            }
        });
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                //判断是否锁定
                if (mData.get(groupPosition).getLock().equals("1")) {
                    ToastUtils.ToastShort(HighFrequencyListActivity.this, "请先通过前面的关卡");
                } else {
                    if (parent.isGroupExpanded(groupPosition)) {
                        parent.collapseGroup(groupPosition);
                    } else {
                        parent.expandGroup(groupPosition);
                    }
                }
                // Returning true stops the default group toggle, since the toggle is done by hand
                // above.
                return true;
            }
        });
    }

    private void getHighWordsList() throws Exception {
        // With no user, empty strings are sent as token and secret, so the menu can still load.
        String token = "";
        String secret = "";
        if (userCenter.getUser() != null) {
            token = userCenter.getUser().getOauth_token();
            secret = userCenter.getUser().getOauth_token_secret();
        }
        String time = DESUtils.encryptDES(Utillity.getSystemTime(this), "YOUR_KEY").trim();
        ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);
        String uid = Utillity.getUniqueId(this);
        Call<HighWordsList> call = apiService.getHighWordsList(time, uid, "api", "BNHighFrequencyTest", "get_menus", is_new ? "1" : "0", token, secret);
        call.enqueue(new Callback<HighWordsList>() {
            @Override
            public void onResponse(Call<HighWordsList> call, Response<HighWordsList> response) {
                // The progress bar is hidden on every outcome, so it only covers the first load.
                progressBar.setVisibility(View.GONE);
                if (response != null && response.isSuccessful() && response.body() != null) {
                    // Only the string code "0" counts as success; any other code fails the refresh
                    // without a message.
                    if (response.body().getCode().equals("0")) {
                        // The list is replaced as a whole and a new adapter bound, so the
                        // positions used by the click listeners match the rows shown.
                        mData = response.body().getData().getList();
                        expandableListAdapter = new HighWordsListAdapter(HighFrequencyListActivity.this, mData);
                        expandableListView.setAdapter(expandableListAdapter);
                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    } else {
                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                    }
                } else {
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                }
            }

            @Override
            public void onFailure(Call<HighWordsList> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back button registers this listener, and it just closes the screen.
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
        }
    }
}
