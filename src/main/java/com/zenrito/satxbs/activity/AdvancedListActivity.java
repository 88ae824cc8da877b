/*
 * Shows the advanced vocabulary lists as segments in the title bar and, for the chosen list, its
 * sections as an expandable list of groups and child entries. Loading runs in two steps:
 * getAdvancedList fills the segments, selects the first one and stores its id in advanced_id, then
 * getAdvancedSectionList loads that list's sections into mData and a new adapter. Pull to refresh
 * repeats whichever step is due. Both requests send the signed-in user's token and secret, or
 * empty strings for a guest, and taps on child entries check login and lock state before the words
 * list opens.
 */
package com.zenrito.satxbs.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import com.zenrito.satxbs.R;
import com.zenrito.satxbs.adapter.AdvancedSectionAdapter;
import com.zenrito.satxbs.db.UserCenter;
import com.zenrito.satxbs.net.bean.AdvancedList;
import com.zenrito.satxbs.net.bean.AdvancedSection;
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

/**
 * 进阶词汇：各词表（标题栏分段）及其章节
 */
public class AdvancedListActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshLayout pullToRefreshLayout;
    private ExpandableListView expandableListView;
    private SATTitleButtonView segment_title_view;
    /**
     * Lists from the first request, in the same order as the segment titles, so a segment position
     * indexes this list directly.
     */
    private List<AdvancedList.Data> mLists;
    /**
     * Sections currently shown; the click listeners read groups and children from it by position,
     * so it must be the same list that was passed to the adapter.
     */
    private List<AdvancedSection.Data.ListBean> mData;
    /**
     * Id of the list whose sections are shown; it stays null until the first list request
     * succeeds, and the refresh handler uses that null to decide which request to make.
     */
    private String advanced_id;
    private UserCenter userCenter;

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, AdvancedListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced_list);
        userCenter = UserCenter.getInstance();
        ImageButton backBtn = (ImageButton) findViewById(R.id.ib_back);
        backBtn.setOnClickListener(this);
        segment_title_view = (SATTitleButtonView) findViewById(R.id.segment_title_view);
        segment_title_view.setOnSegmentViewClickListener(new SATTitleButtonView.onSegmentViewClickListener() {
            @Override
            public void onSegmentViewClick(View view, int position) {
                // Choosing a segment loads the sections for that list; the old sections stay on
                // screen until the new response replaces the adapter.
                advanced_id = mLists.get(position).getId();
                try {
                    getAdvancedSectionList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                try {
                    // While advanced_id is null no list has loaded yet, so a refresh must fetch
                    // the lists first; after that it only reloads the sections of the current
                    // list.
                    if (advanced_id == null) {
                        getAdvancedList();
                    } else {
                        getAdvancedSectionList();
                    }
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
        try {
            getAdvancedList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initExpandableListView() {
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // groupPosition indexes mData and childPosition indexes that group's own list, the
                // same data the adapter was built from.
                AdvancedSection.Data.ListBean section = mData.get(groupPosition);
                AdvancedSection.Data.ListBean.SublistBean sub = section.getList().get(childPosition);
                // 单词列表需要登录
                if (userCenter.getUser() == null) {
                    WXEntryActivity.launch(AdvancedListActivity.this);
                } else if (sub.getLock().equals("1")) {
                    // Only the exact lock string "1" lands here with a toast; any other value, for
                    // example "0", falls through to the words list.
                    ToastUtils.ToastShort(AdvancedListActivity.this, "请先通过前面的关卡");
                } else {
                    // The words list gets the entry name as its title plus three ids: the chosen
                    // list, the section and the entry.
                    AdvancedWordsListActivity.launch(AdvancedListActivity.this, sub.getName(), advanced_id, section.getId(), sub.getId());
                }
                // Returning true marks the child click as handled in every branch.
                return true;
            }
        });
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Groups follow the same lock rule: a group whose lock is "1" shows the toast and
                // never expands, any other group toggles. Returning true stops the list's own
                // expand handling, which is what keeps a locked group closed.
                if (mData.get(groupPosition).getLock().equals("1")) {
                    ToastUtils.ToastShort(AdvancedListActivity.this, "请先通过前面的关卡");
                } else if (parent.isGroupExpanded(groupPosition)) {
                    parent.collapseGroup(groupPosition);
                } else {
                    parent.expandGroup(groupPosition);
                }
                return true;
            }
        });
    }

    /**
     * Token and secret of the signed-in user, or empty strings for a guest, so the list and
     * section requests can be made without login.
     */
    private String getToken() {
        return userCenter.getUser() != null ? userCenter.getUser().getOauth_token() : "";
    }

    private String getSecret() {
        return userCenter.getUser() != null ? userCenter.getUser().getOauth_token_secret() : "";
    }

    private void getAdvancedList() throws Exception {
        // Each request carries the current system time passed through DESUtils.encryptDES and
        // trimmed, plus the device id from Utillity.getUniqueId.
        String time = DESUtils.encryptDES(Utillity.getSystemTime(this), "YOUR_KEY").trim();
        String uid = Utillity.getUniqueId(this);
        ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);
        Call<AdvancedList> call = apiService.getAdvancedList(time, uid, "api", "BNHighFrequencyTest", "advanced_list", getToken(), getSecret());
        call.enqueue(new Callback<AdvancedList>() {
            @Override
            public void onResponse(Call<AdvancedList> call, Response<AdvancedList> response) {
                // Only code 3 with a non-empty list counts as success; an empty list goes to the
                // failure branch, which matters because the code below reads element 0.
                if (response != null && response.isSuccessful() && response.body() != null
                        && response.body().getCode() == 3 && !response.body().getData().isEmpty()) {
                    mLists = response.body().getData();
                    List<String> names = new ArrayList<>();
                    for (AdvancedList.Data item : mLists) {
                        names.add(item.getName());
                    }
                    // Titles are set in list order, so segment i matches mLists.get(i); the first
                    // segment is selected and its id stored before its sections are requested.
                    segment_title_view.setSegmentText(names);
                    segment_title_view.setSegmentTextSize(16);
                    segment_title_view.setSegmentSelectedIndex(0);
                    advanced_id = mLists.get(0).getId();
                    try {
                        // On this path the list request leaves the refresh indicator running; the
                        // section request started here finishes it with success or failure.
                        getAdvancedSectionList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Any other response, including a code other than 3, ends the refresh as
                    // failed and keeps the segments that were already shown.
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                }
            }

            @Override
            public void onFailure(Call<AdvancedList> call, Throwable t) {
                // A transport failure also ends the refresh as failed.
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
            }
        });
    }

    private void getAdvancedSectionList() throws Exception {
        String time = DESUtils.encryptDES(Utillity.getSystemTime(this), "YOUR_KEY").trim();
        String uid = Utillity.getUniqueId(this);
        ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);
        Call<AdvancedSection> call = apiService.getAdvancedSectionList(time, uid, "api", "BNHighFrequencyTest", "advanced_section_list",
                advanced_id, getToken(), getSecret());
        call.enqueue(new Callback<AdvancedSection>() {
            @Override
            public void onResponse(Call<AdvancedSection> call, Response<AdvancedSection> response) {
                if (response != null && response.isSuccessful() && response.body() != null
                        && response.body().getCode() == 3) {
                    // mData is replaced before the new adapter is set, so the click listeners and
                    // the adapter always read the same list; a new adapter is made on every load.
                    mData = response.body().getData().getList();
                    expandableListView.setAdapter(new AdvancedSectionAdapter(AdvancedListActivity.this, mData));
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                } else {
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                }
            }

            @Override
            public void onFailure(Call<AdvancedSection> call, Throwable t) {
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
}
