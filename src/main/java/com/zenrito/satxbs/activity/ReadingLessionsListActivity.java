/*
 * Shows a pull-to-refresh list of reading lessons fetched from the server without user tokens.
 * Tapping a lesson opens ReadingTestListActivity with that lesson's begin and end values as
 * strings and its name as the title. Loading runs once in onCreate and again on each pull, and
 * every reply path ends the refresh with either SUCCEED or FAIL.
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
import com.zenrito.satxbs.net.bean.ReadingLessions;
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

public class ReadingLessionsListActivity extends BaseActivity implements View.OnClickListener {

    private PullDownListView mListView;
    private ReadingLessionsAdapter mAdapter;
    private PullToRefreshLayout pullToRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reading_lessions_list);
        mAdapter = new ReadingLessionsAdapter(this);
        ImageButton ibBack = (ImageButton) findViewById(R.id.ib_back);
        ibBack.setOnClickListener(this);
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        // Only pull-down refresh is wired up; onLoadMore does nothing, so the list always shows
        // one full server reply.
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                try {

                    // The adapter is emptied before the request, so the reply's rows are not added
                    // on top of the old ones.
                    mAdapter.removeAll();
                    getReadingLessionsList();
                } catch (Exception e) {
                    e.printStackTrace();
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
                ReadingLessions.Data bean = (ReadingLessions.Data) mAdapter.getItem(position);
                // begin and end are ints in the bean and are sent as strings, which is how
                // ReadingTestListActivity reads them from its extras.
                ReadingTestListActivity.launch(ReadingLessionsListActivity.this, Integer.toString(bean.getBegin()), Integer.toString(bean.getEnd()), bean.getName());
            }
        });
        // An exception while building the request, such as from encryption, is only printed and
        // leaves the list empty.
        try {
            getReadingLessionsList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, ReadingLessionsListActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Sends the encrypted time and device id with fixed module and action names, then on code 3
     * appends the reply's lessons to the adapter and redraws.
     */
    private void getReadingLessionsList() throws Exception {
        String time = DESUtils.encryptDES(Utillity.getSystemTime(getBaseContext()), "SATXIAOY").trim();
        String uniqueId = Utillity.getUniqueId(getBaseContext());
        ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);
        Call<ReadingLessions> call = apiService.getReadingLessionsList(time, uniqueId, "api", "BNReadingWords", "reading_lessions_list");
        call.enqueue(new Callback<ReadingLessions>() {
            @Override
            public void onResponse(Call<ReadingLessions> call, Response<ReadingLessions> response) {
                // A transport-level success with an error status or an empty body is treated the
                // same as a network failure.
                if (response == null || !response.isSuccessful() || response.body() == null) {
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                    return;
                }

                ReadingLessions readingLessions = response.body();
                // Here the code is compared as an int, while the other screens compare a string
                // code.
                if (readingLessions.getCode() == 3) {
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    mAdapter.addItem(readingLessions.getData());
                    mAdapter.notifyDataSetChanged();


                } else {
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                    // The server's status text is shown as the error message when the code is not
                    // 3.
                    ToastUtils.ToastShort(getBaseContext(), readingLessions.getStatus());
                }
            }

            @Override
            public void onFailure(Call<ReadingLessions> call, Throwable t) {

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
}
