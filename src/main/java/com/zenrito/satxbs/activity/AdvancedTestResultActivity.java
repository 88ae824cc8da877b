/*
 * Shows the result of an advanced word test. It takes aid, list and sublist from the launch
 * intent, fetches the result with the same encrypted-time and token request used by the test
 * screen, and binds the returned groups to an expandable list. Pulling down fetches again and
 * replaces the adapter. The retest button restarts the test with the same parameters and closes
 * this page.
 */
package com.zenrito.satxbs.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenrito.satxbs.R;
import com.zenrito.satxbs.adapter.AdvancedResultListAdapter;
import com.zenrito.satxbs.db.UserCenter;
import com.zenrito.satxbs.net.bean.AdvancedTestResult;
import com.zenrito.satxbs.net.retrofit.RetrofitWrapper;
import com.zenrito.satxbs.net.service.ApiService;
import com.zenrito.satxbs.util.DESUtils;
import com.zenrito.satxbs.util.Utillity;
import com.zenrito.satxbs.view.pull.PullToRefreshLayout;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 进阶测试结果页
 */
public class AdvancedTestResultActivity extends BaseActivity implements View.OnClickListener {

    private ExpandableListView expandableListView;
    private PullToRefreshLayout pullToRefreshLayout;
    /**
     * Result groups from the latest response with code 3; replaced on each successful refresh.
     */
    private List<AdvancedTestResult.Data> mData;
    private AdvancedResultListAdapter adapter;
    private UserCenter userCenter;
    private String aid;
    private String list;
    private String sublist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced_test_result);
        // These extra names match the values of KEY_LIST and KEY_SUBLIST in AdvancedTestActivity,
        // so both activities pass the same parameters back and forth.
        aid = getIntent().getStringExtra("aid");
        list = getIntent().getStringExtra("list");
        sublist = getIntent().getStringExtra("sublist");
        ImageButton back = (ImageButton) findViewById(R.id.ib_back);
        back.setOnClickListener(this);
        TextView tv_retest = (TextView) findViewById(R.id.tv_retest);
        tv_retest.setOnClickListener(this);
        userCenter = UserCenter.getUserCenter(this);
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        // Pull-down reloads the result; onLoadMore is empty, so pulling up fetches nothing.
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                try {
                    getResultWordsList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });
        expandableListView = (ExpandableListView) findViewById(R.id.content_view);
        initExpandableListView();
        ImageButton backBtn = (ImageButton) findViewById(R.id.ib_back);
        backBtn.setOnClickListener(this);
        //获取数据
        try {
            // An exception while building the request is only printed, which leaves the list
            // empty.
            getResultWordsList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initExpandableListView() {
        //不能使用选中item的点击实践
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Returning true consumes the event, so tapping a child does nothing.
                return true;
            }
        });
        //点击组 展开和关闭
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Expanding and collapsing are done by hand, and returning true consumes the click
                // so the list's default group handling does not also run.
                if (parent.isGroupExpanded(groupPosition)) {
                    parent.collapseGroup(groupPosition);
                } else {
                    parent.expandGroup(groupPosition);
                }
                return true;
            }
        });
    }

    /**
     * Called from the test screen after a code "3" submission, with the same aid, list and
     * sublist.
     */
    public static void launch(Activity activity, String aid, String list, String sublist) {
        Intent intent = new Intent(activity, AdvancedTestResultActivity.class);
        intent.putExtra("aid", aid);
        intent.putExtra("list", list);
        intent.putExtra("sublist", sublist);
        activity.startActivity(intent);
    }

    /**
     * 获取词汇列表
     */
    private void getResultWordsList() throws Exception {
        // Sends the encrypted system time, the device id, fixed route strings and the user's token
        // and secret. Each callback path ends with refreshFinish, SUCCEED only for code 3 and FAIL
        // otherwise, so the pull indicator is always closed once a response or failure arrives.
        String token = userCenter.getUser().getOauth_token();
        String secret = userCenter.getUser().getOauth_token_secret();
        String time = DESUtils.encryptDES(Utillity.getSystemTime(this), "YOUR_KEY").trim();
        ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);
        String uid = Utillity.getUniqueId(this);
        Call<AdvancedTestResult> call = apiService.getAdvancedTestResult(time, uid,
                "api", "BNHighFrequencyTest", "advanced_test_result", aid, list, sublist, token, secret);
        call.enqueue(new Callback<AdvancedTestResult>() {
            @Override
            public void onResponse(Call<AdvancedTestResult> call, Response<AdvancedTestResult> response) {
                if (response != null && response.isSuccessful() && response.body() != null) {
                    if (response.body().getCode() == 3) {
                        mData = response.body().getData();
                        // A new adapter is built for each successful response and set on the list,
                        // replacing the previous one.
                        adapter = new AdvancedResultListAdapter(AdvancedTestResultActivity.this, mData);
                        expandableListView.setAdapter(adapter);
                        //停止刷新
                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    } else {
                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                    }
                } else {
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                }
            }

            @Override
            public void onFailure(Call<AdvancedTestResult> call, Throwable t) {
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_retest:
                retest();
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adapter stays null until a response with code 3 arrives, so shutdown runs only when one
        // was created, and only on the latest adapter.
        if (adapter != null) {
            adapter.shutdown();
        }
    }

    /**
     * 重新测试
     */
    private void retest() {
        // Relaunches the test with the same aid, list and sublist and closes this page, so backing
        // out of the new test does not return here.
        AdvancedTestActivity.launch(this, aid, list, sublist);
        finish();
    }
}
