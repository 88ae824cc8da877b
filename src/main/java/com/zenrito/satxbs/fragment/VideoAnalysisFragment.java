/*
 * Shows a pull-to-refresh list of video playlists fetched from the API. The fetch starts in
 * onCreate, and a pull clears the adapter and fetches again. Each tap opens the playlist's
 * sub-list using the id and title taken from mData at the tapped position.
 */
package com.zenrito.satxbs.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zenrito.satxbs.R;
import com.zenrito.satxbs.activity.VideoSublistActivity;
import com.zenrito.satxbs.adapter.VideoListAdapter;
import com.zenrito.satxbs.net.bean.VideoList;
import com.zenrito.satxbs.net.retrofit.RetrofitWrapper;
import com.zenrito.satxbs.net.service.ApiService;
import com.zenrito.satxbs.view.pull.PullDownListView;
import com.zenrito.satxbs.view.pull.PullToRefreshLayout;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoAnalysisFragment extends Fragment {
    private PullDownListView listView;
    private VideoListAdapter videoListAdapter;
    /**
     * The most recent response's list, indexed directly by the tapped row position. It is null
     * until the first successful load.
     */
    private List<VideoList.Data> mData;
    private PullToRefreshLayout pullToRefreshLayout;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created in onCreate, before the request starts, so a response can fill it
        // whether or not the view exists yet.
        videoListAdapter=new VideoListAdapter(getActivity());
        try {
            getVideoList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void getVideoList() throws Exception{
        ApiService apiService= RetrofitWrapper.getInstance().create(ApiService.class);
        Call<VideoList> call=apiService.getVideoList("api","YouKuVideo","youku_bodan_list");
        call.enqueue(new Callback<VideoList>() {
            @Override
            public void onResponse(Call<VideoList> call, Response<VideoList> response) {
                if (response != null && response.isSuccessful() && response.body() != null) {
                   // Only code 3 counts as success. Every other outcome, including a failed HTTP
                   // response or a network error, ends the refresh with FAIL.
                   if(response.body().getCode()==3){
                       mData=response.body().getData();
                       // addItem adds the new rows to the adapter. The refresh handler calls
                       // removeAll first, so each pull replaces the list rather than doubling it.
                       videoListAdapter.addItem(mData);
                       // The callback depends on pullToRefreshLayout, which is assigned in
                       // onCreateView.
                       pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                   }else {
                       pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                   }
                } else {
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                }

            }
            @Override
            public void onFailure(Call<VideoList> call, Throwable t) {
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
            }
        });
    }
    public static VideoAnalysisFragment newInstance() {
        return new VideoAnalysisFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.fragment_video_analysis,container,false);
        listView=(PullDownListView)view.findViewById(R.id.content_view);
        listView.setAdapter(videoListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row position maps one-to-one onto mData, which relies on the adapter holding
                // exactly the rows from the last response in the same order.
                VideoSublistActivity.launch(getActivity(),mData.get(position).getClid(),mData.get(position).getTitle());
            }
        });
        pullToRefreshLayout=(PullToRefreshLayout)view.findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                try {
                    videoListAdapter.removeAll();
                    getVideoList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Loading more is not handled, so the list has a single page.
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });
        return view;
    }

}
