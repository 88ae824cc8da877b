/*
 * Shows a leaderboard: a header with the current user's rank, unlocked unit count, avatar and a
 * line of joined notice text, above a pull-to-refresh list of ranks. getRank sends a signed
 * request once from onCreate and again on each pull-down refresh. Its callback fills the header
 * views and passes the ranks to the adapter created in onCreate. Load-more does not request
 * anything and reports success at once.
 */
package com.zenrito.satxbs.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenrito.satxbs.R;
import com.zenrito.satxbs.adapter.RankListAdapter;
import com.zenrito.satxbs.db.UserCenter;
import com.zenrito.satxbs.net.bean.Rank;
import com.zenrito.satxbs.net.retrofit.RetrofitWrapper;
import com.zenrito.satxbs.net.service.ApiService;
import com.zenrito.satxbs.net.service.FrescoManager;
import com.zenrito.satxbs.util.DESUtils;
import com.zenrito.satxbs.util.Utillity;
import com.zenrito.satxbs.view.pull.PullToRefreshLayout;
import com.zenrito.satxbs.view.pull.PullableListView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RankFragment extends Fragment{

    private PullToRefreshLayout pullToRefreshLayout;
    private PullableListView rankListView;
    private RankListAdapter rankListAdapter;
    /**
     * Body of the latest successful response.
     */
    private Rank rank;

    private TextView tv_rank, pao_ma_deng, tv_uname;
    private SimpleDraweeView user_logo;

    public static RankFragment newInstance() {
        return new RankFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so it already exists when onCreateView attaches it and when the
        // first response arrives.
        rankListAdapter = new RankListAdapter(getActivity());

        try {
            // The first request starts before the view exists; its callback writes to the header
            // views and pullToRefreshLayout assigned in onCreateView.
            getRank();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rank, container, false);
        tv_rank = (TextView) view.findViewById(R.id.tv_urank);
        tv_uname = (TextView) view.findViewById(R.id.tv_uname);
        pao_ma_deng = (TextView) view.findViewById(R.id.pao_ma_deng);
        user_logo = (SimpleDraweeView) view.findViewById(R.id.user_logo);


        rankListView = (PullableListView) view.findViewById(R.id.content_view);
        rankListView.setAdapter(rankListAdapter);
        rankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                try {
                    getRank();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Ends the load-more gesture immediately with SUCCEED; no further page is fetched.
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }
        });


        return view;
    }

    /**
     * Reads the user from the UserCenter.getInstance() singleton; token and secret stay empty
     * strings when no user is stored. The sign is built the same way as elsewhere, from the
     * DES-encrypted current time.
     */
    private void getRank() throws Exception {
        String token = "";
        String secret = "";
        if (UserCenter.getInstance().getUser() != null) {
            token = UserCenter.getInstance().getUser().getOauth_token();
            secret = UserCenter.getInstance().getUser().getOauth_token_secret();
        }
        String nowDate = Utillity.getSystemTime(getActivity());
        String sign = DESUtils.encryptDES(nowDate, "YOUR_KEY").trim();
        String device_id = Utillity.getUniqueId(getActivity());
        ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);
        Call<Rank> call = apiService.getRank(sign, device_id, "api", "BNHighFrequencyTest", "all_words_rank", token, secret);
        call.enqueue(new Callback<Rank>() {
            @Override
            public void onResponse(Call<Rank> call, Response<Rank> response) {
                if (response != null && response.isSuccessful() && response.body() != null) {
                    rank = response.body();
                    // Here the code is an int, and only 3 is treated as success; any other code
                    // ends the refresh with FAIL.
                    if (rank.getCode() == 3) {
                        // A null or empty notice list hides the view. Otherwise each notice is
                        // followed by three spaces, so notices "A" and "B" become "A   B   ".
                        if (rank.getData().getNotice() == null || rank.getData().getNotice().size() == 0) {
                            pao_ma_deng.setVisibility(View.GONE);
                        } else {
                            String noticeText = "";
                            for (Rank.Data.Notice n : rank.getData().getNotice()) {
                                noticeText +=n.getNotice() + ("   ");
                            }
                            pao_ma_deng.setText(noticeText);
                            pao_ma_deng.setVisibility(View.VISIBLE);
                        }
                        String mineValue  = rank.getData().getMine().getRank();
                        // An empty rank shows 请先登录 when no user is stored and 我的排名：0 otherwise; a
                        // rank of "12" shows 我的排名：12.
                        if (mineValue == null || mineValue.length() == 0) {
                            if (UserCenter.getInstance().getUser() == null) {
                                tv_uname.setText("请先登录");
                            } else {
                                tv_uname.setText("我的排名：0");
                            }
                        } else {
                            tv_uname.setText("我的排名："+ mineValue);
                        }
                        // mineValue is reused for the unlocked unit count, and an empty value is
                        // shown as 0.
                        mineValue = rank.getData().getMine().getUnit();
                        if (mineValue == null|| mineValue.length() == 0) {
                            tv_rank.setText("单元解锁数量：0");
                        } else {
                            tv_rank.setText("单元解锁数量：" + mineValue);
                        }

                        mineValue = rank.getData().getMine().getAvatar_middle();
                        // Without an avatar URL the bundled icon is shown; with one, the URL is
                        // loaded with that icon as placeholder.
                        if (mineValue == null|| mineValue.length() == 0) {
                            FrescoManager.loadDrawableRes(R.drawable.icon_avatar).into(user_logo);
                        } else {
                            FrescoManager.loadUrl(rank.getData().getMine().getAvatar_middle()).placeholderImage(R.drawable.icon_avatar).autoPlayAnimations(true).into(user_logo);
                        }

                        // The ranks from this response go to the adapter before the refresh is
                        // marked SUCCEED.
                        rankListAdapter.addItem(rank.getData().getRanks());
                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    } else {
                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                    }
                } else {
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                }
            }
            @Override
            public void onFailure(Call<Rank> call, Throwable t) {
                // Network errors end the refresh with FAIL so the pull animation closes.
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
            }
        });
    }
}
