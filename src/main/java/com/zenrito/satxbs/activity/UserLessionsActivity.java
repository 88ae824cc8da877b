/*
 * Shows the reading lessons the signed-in user has been tested on and opens a lesson's test list
 * when one is tapped. The lessons request uses the user's token and secret, so a user must be
 * signed in while this screen loads. Results go into a ReadingLessionsAdapter shared by the
 * pull-down list and the refresh handler, which empties it before loading again. Every callback
 * path ends the refresh indicator with success or failure.
 */
package com.zenrito.satxbs.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.zenrito.satxbs.R;
import com.zenrito.satxbs.adapter.ReadingLessionsAdapter;
import com.zenrito.satxbs.db.UserCenter;
import com.zenrito.satxbs.net.bean.ReadingLessions;
import com.zenrito.satxbs.net.bean.UserLessions;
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
 * 用户做过测试的阅读课程
 */
public class UserLessionsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shared by the list view and the refresh handler; its items are ReadingLessions.Data, which
     * the click handler casts back.
     */
    private ReadingLessionsAdapter mAdapter;
    private PullToRefreshLayout pullToRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_lessions);
        ImageButton ibBack = (ImageButton) findViewById(R.id.ib_back);
        ibBack.setOnClickListener(this);
        mAdapter = new ReadingLessionsAdapter(this);
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Emptied before reloading so the adapter holds only the new response's lessons.
                mAdapter.removeAll();
                try {
                    getUserLessions();
                } catch (Exception e) {
                    e.printStackTrace();
                    // If building the request throws, no callback will run, so the refresh has to
                    // be ended here.
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            }
        });
        PullDownListView listView = (PullDownListView) findViewById(R.id.content_view);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // begin and end are ints turned into strings for the next screen, for example
                // begin 1 and end 20 become "1" and "20", passed along with the lesson name.
                ReadingLessions.Data bean = (ReadingLessions.Data) mAdapter.getItem(position);
                ReadingTestListActivity.launch(UserLessionsActivity.this, Integer.toString(bean.getBegin()), Integer.toString(bean.getEnd()), bean.getName());
            }
        });
        try {
            getUserLessions();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getUserLessions() throws Exception {
        String time = DESUtils.encryptDES(Utillity.getSystemTime(getBaseContext()), "YOUR_KEY").trim();
        String uid = Utillity.getUniqueId(getBaseContext());
        // The token and secret come straight from getUser(), so this request is only valid while a
        // user is signed in.
        UserCenter userCenter = UserCenter.getInstance();
        ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);
        Call<UserLessions> call = apiService.getUserLessions(time, uid, "api", "BNReadingWords", "user_lessions",
                userCenter.getUser().getOauth_token(), userCenter.getUser().getOauth_token_secret());
        call.enqueue(new Callback<UserLessions>() {
            @Override
            public void onResponse(Call<UserLessions> call, Response<UserLessions> response) {
                // A missing or unsuccessful response fails the refresh and returns early, so the
                // code check below can rely on a body.
                if (response == null || !response.isSuccessful() || response.body() == null) {
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                    return;
                }
                UserLessions lessions = response.body();
                // Code 3 adds the lessons and ends the refresh successfully; any other code fails
                // it and shows the server's status text as a toast.
                if (lessions.getCode() == 3) {
                    mAdapter.addItem(lessions.getData());
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                } else {
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                    ToastUtils.ToastShort(getBaseContext(), lessions.getStatus());
                }
            }

            @Override
            public void onFailure(Call<UserLessions> call, Throwable t) {
                // A transport failure ends the refresh as failed and keeps the adapter as it was.
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
            }
        });
    }

    /**
     * Starts this screen from the given activity; no extras are needed.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, UserLessionsActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
        }
    }
}
