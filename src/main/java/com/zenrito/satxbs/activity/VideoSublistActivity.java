/*
 * Shows the videos of one album, identified by the clid in the launching intent, and opens the
 * player for a tapped video. onCreate wires the header, the pull-to-refresh layout and the list,
 * then fetches once. Each pull-down refresh clears the adapter and fetches again, and every fetch
 * ends by telling the refresh layout whether it succeeded or failed. onLoadMore is empty, so no
 * request other than this one list call is ever made.
 */
package com.zenrito.satxbs.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenrito.satxbs.R;
import com.zenrito.satxbs.adapter.VideoSublistAdapter;
import com.zenrito.satxbs.net.bean.VideoSublist;
import com.zenrito.satxbs.net.retrofit.RetrofitWrapper;
import com.zenrito.satxbs.net.service.ApiService;
import com.zenrito.satxbs.view.pull.PullDownListView;
import com.zenrito.satxbs.view.pull.PullToRefreshLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 一个视频专辑里的视频
 */
public class VideoSublistActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys shared by launch, which writes them, and onCreate, which reads them.
     */
    private static final String KEY_CLID = "clid";
    private static final String KEY_TITLE = "title";
    private String clid;
    private VideoSublistAdapter mAdapter;
    private PullToRefreshLayout pullToRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_sublist);
        // clid is read once here and reused by every refresh; a missing extra leaves it null and
        // it is still passed to the request.
        clid = getIntent().getStringExtra(KEY_CLID);
        ImageButton ibBack = (ImageButton) findViewById(R.id.ib_back);
        ibBack.setOnClickListener(this);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getIntent().getStringExtra(KEY_TITLE));
        mAdapter = new VideoSublistAdapter(this);
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Clearing before the request means a refresh that fails leaves the list empty
                // instead of showing the old items.
                mAdapter.removeAll();
                getVideoSublist();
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
                VideoSublist.Data video = (VideoSublist.Data) mAdapter.getItem(position);
                // Only the video id and title are passed on; the player fetches the playable
                // address itself.
                YouKuVideoPlayerActivity.launch(VideoSublistActivity.this, video.getId(), video.getTitle());
            }
        });
        // First load, made without any pull gesture.
        getVideoSublist();
    }

    private void getVideoSublist() {
        ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);
        // The three fixed strings and clid are the request parameters; only clid varies between
        // albums.
        Call<VideoSublist> call = apiService.getVideoSublist("api", "YouKuVideo", "youku_bodan_sublist", clid);
        call.enqueue(new Callback<VideoSublist>() {
            @Override
            public void onResponse(Call<VideoSublist> call, Response<VideoSublist> response) {
                // Only a successful HTTP response whose body carries code 3 counts as success; an
                // error status, an empty body or any other code ends the refresh as FAIL.
                if (response != null && response.isSuccessful() && response.body() != null
                        && response.body().getCode() == 3) {
                    mAdapter.addItem(response.body().getData());
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                } else {
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                }
            }

            @Override
            public void onFailure(Call<VideoSublist> call, Throwable t) {
                // Network and conversion errors also end the refresh, so the layout is told the
                // refresh finished even when no response arrives.
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
            }
        });
    }

    /**
     * Entry point for other screens: packs the album id and the header title into the intent.
     */
    public static void launch(Activity activity, String clid, String title) {
        Intent intent = new Intent(activity, VideoSublistActivity.class);
        intent.putExtra(KEY_CLID, clid);
        intent.putExtra(KEY_TITLE, title);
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
