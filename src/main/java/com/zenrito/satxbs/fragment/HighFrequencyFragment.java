/*
 * Shows a two-level list of word-test units loaded from the server, with a two-segment header that
 * switches between the new and old SAT sets. getHighWordsList is the single loader: onCreate calls
 * it once, and segment clicks, pull-down refresh and the local reload broadcast call it again.
 * Each successful response replaces mData and installs a fresh adapter, and is_new carries the
 * selected segment into every request. Group and child click handlers read mData by position and
 * either show a locked message, launch WXEntryActivity when no user is stored, or open the word
 * list for the chosen unit. The broadcast receiver registered in onCreate is unregistered in
 * onDestroy.
 */
package com.zenrito.satxbs.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.zenrito.satxbs.R;
import com.zenrito.satxbs.activity.HighFrequencyWordsListActivity;
import com.zenrito.satxbs.adapter.HighWordsListAdapter;
import com.zenrito.satxbs.db.UserCenter;
import com.zenrito.satxbs.net.bean.HighWordsList;
import com.zenrito.satxbs.net.retrofit.RetrofitWrapper;
import com.zenrito.satxbs.net.service.ApiService;
import com.zenrito.satxbs.util.DESUtils;
import com.zenrito.satxbs.util.ToastUtils;
import com.zenrito.satxbs.util.Utillity;
import com.zenrito.satxbs.view.pull.PullToRefreshLayout;
import com.zenrito.satxbs.view.widght.SATTitleButtonView;
import com.zenrito.satxbs.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HighFrequencyFragment extends Fragment implements View.OnClickListener {
    private SATTitleButtonView segment_title_view;
    private ExpandableListView expandableListView;
    private HighWordsListAdapter expandableListAdapter;
    private UserCenter userCenter;
    private List<HighWordsList.DataBean.ListBean> mData;
    private PullToRefreshLayout pullToRefreshLayout;

    /**
     * Holds "1" while segment 0 (新SAT) is selected and "0" otherwise; it starts at "1" to match
     * setSegmentSelectedIndex(0) and is sent with every list request.
     */
    private String is_new = "1";

    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Kept as a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private BroadcastReceiver mReceiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate and unregistering in onDestroy keeps the receiver active for the
        // fragment's whole life, including while its view is torn down.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        final IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.zenrito.satxbs.reload.data");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Compares against the one action added to the filter above.
                if (intent.getAction().equals("com.zenrito.satxbs.reload.data")) {
                    try {
                        // The adapter stays null until the first successful response, so the clear
                        // is skipped before then; removeAll empties the shown list before the
                        // reload fills it again.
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
        mLocalBroadcastManager.registerReceiver(mReceiver, mFilter);

        // Must be set before getHighWordsList runs, because that method reads userCenter.getUser()
        // to pick the token and secret.
        userCenter = UserCenter.getUserCenter(getActivity());

        try {
            // The first request starts before onCreateView; its callback uses expandableListView
            // and pullToRefreshLayout, which are assigned in onCreateView.
            getHighWordsList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLocalBroadcastManager.unregisterReceiver(mReceiver);
    }

    public static HighFrequencyFragment newInstance() {
        return new HighFrequencyFragment();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_high_frequency, container, false);
        segment_title_view = (SATTitleButtonView) view.findViewById(R.id.segment_title_view);
        List<String> segmentTexts = new ArrayList<>();
        // Segment index 0 is 新SAT and index 1 is 老SAT; onSegmentViewClick maps these indexes to
        // is_new.
        segmentTexts.add("新SAT");
        segmentTexts.add("老SAT");
        segment_title_view.setSegmentText(segmentTexts);
        segment_title_view.setSegmentTextSize(16);
        segment_title_view.setSegmentSelectedIndex(0);
        segment_title_view.setOnSegmentViewClickListener(new SATTitleButtonView.onSegmentViewClickListener() {
            @Override
            public void onSegmentViewClick(View v, int position) {
                // Position 0 gives "1"; any other position gives "0". The list is then reloaded
                // with the new value.
                if (position == 0) {
                    is_new = "1";
                } else {
                    is_new = "0";
                }
                ToastUtils.ToastShort(getActivity(), is_new.equals("1") ? "新SAT" : "老SAT");
                try {
                    getHighWordsList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                try {
                    // Pull-down refresh repeats the same request with the current is_new; the
                    // callback ends the refresh animation.
                    getHighWordsList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });
        expandableListView = (ExpandableListView) view.findViewById(R.id.content_view);

        initExpandableListView();
        return view;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Both handlers index mData with the positions the view reports, so they rely on mData being
     * the same list the current adapter was built from.
     */
    private void initExpandableListView() {
        // 设置点击事件
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                HighWordsList.DataBean.ListBean.SublistBean c = mData.get(groupPosition).getList().get(childPosition);
                // A lock of "1" marks a unit not yet passed: a stored user gets a toast, and with
                // no user the WXEntryActivity screen is launched instead.
                if (c.getLock().equals("1")) {
                    // 表示没有通过
                    if (userCenter.getUser() != null) {
                        ToastUtils.ToastShort(getActivity(), "请先通过前面的关卡");
                    } else {
                        WXEntryActivity.launch(getActivity());
                    }
                } else {
                    String listId = mData.get(groupPosition).getList().get(childPosition).getListId();
                    String sublistId = mData.get(groupPosition).getList().get(childPosition).getSublistId();
                    // Unlocked units open the word list screen with the unit's listId and
                    // sublistId.
                    HighFrequencyWordsListActivity.launch(getActivity(), listId, sublistId);
                }
                // Returning true marks the child click as handled.
                return true;
            }
        });


        // 分组点击：未解锁时提示，否则手动展开或收起
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // A locked group only shows the toast and stays as it is; an unlocked one is
                // expanded or collapsed here by hand.
                if (mData.get(groupPosition).getLock().equals("1")) {
                    // 表示没通过，这时候弹吐司提示
                    ToastUtils.ToastShort(getActivity(), "请先通过前面的关卡");
                } else {
                    if (parent.isGroupExpanded(groupPosition)) {
                        parent.collapseGroup(groupPosition);
                    } else {
                        parent.expandGroup(groupPosition);
                    }
                }
                // Returning true tells ExpandableListView the click was consumed, so its own
                // expand/collapse does not also run and undo the manual toggle.
                return true;
            }
        });
    }

    /**
     * Builds a signed request and enqueues it asynchronously; token and secret stay empty strings
     * when no user is stored. Retrofit on Android delivers the callback on the main thread, so the
     * callback can update views directly.
     */
    private void getHighWordsList() throws Exception{
        String token = "";
        String secret = "";
        if (userCenter.getUser() != null) {
            token = userCenter.getUser().getOauth_token();
            secret = userCenter.getUser().getOauth_token_secret();
        }
        String nowDate = Utillity.getSystemTime(getActivity());
        // The sign is the current system time string DES-encrypted, with surrounding whitespace
        // trimmed from the result.
        String sign = DESUtils.encryptDES(nowDate, "YOUR_KEY").trim();
        ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);
        String device_id =Utillity.getUniqueId(getActivity());
        Call<HighWordsList> call = apiService.getHighWordsList(sign, device_id, "api", "BNHighFrequencyTest", "get_menus", is_new, token, secret);
        call.enqueue(new Callback<HighWordsList>() {
            @Override
            public void onResponse(Call<HighWordsList> call, Response<HighWordsList> response) {
                if (response != null && response.isSuccessful() && response.body() != null) {
                    // The body code is compared as a string, and only "0" counts as success; any
                    // other code, an unsuccessful HTTP response or an empty body ends the refresh
                    // with FAIL.
                    if (response.body().getCode().equals("0")) {
                        // mData and the adapter are replaced together, so the click handlers
                        // always index the list that is on screen.
                        mData = response.body().getData().getList();
                        expandableListAdapter = new HighWordsListAdapter(getActivity(), mData);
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
                // Network errors also end the refresh, so the pull animation never stays open.
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
            }
        });
    }
}
