/*
 * Home screen that loads the question sections into an expandable list and, separately, a list of
 * ads that can reveal a button. onCreate starts both requests. Pull-to-refresh and SatCallBack's
 * reload hook both re-run the section request, and its callback ends the refresh with SUCCEED or
 * FAIL. A tap on a child reads mData at the same group and child indexes the adapter shows. A
 * locked child opens a contact dialog for a logged-in user and WXEntryActivity otherwise, while an
 * unlocked child opens RealQuestionExpandActivity. The button opens an AdDialog built over adList.
 */
package com.zenrito.satxbs.fragment;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import com.zenrito.satxbs.R;
import com.zenrito.satxbs.activity.RealQuestionExpandActivity;
import com.zenrito.satxbs.activity.SatCallBack;
import com.zenrito.satxbs.activity.WebViewActivity;
import com.zenrito.satxbs.adapter.RealQuestionListAdapter;
import com.zenrito.satxbs.db.UserCenter;
import com.zenrito.satxbs.net.bean.Ad;
import com.zenrito.satxbs.net.bean.RealQuestion;
import com.zenrito.satxbs.net.retrofit.RetrofitWrapper;
import com.zenrito.satxbs.net.service.ApiService;
import com.zenrito.satxbs.util.DESUtils;
import com.zenrito.satxbs.util.DisplayUtils;
import com.zenrito.satxbs.util.ToastUtils;
import com.zenrito.satxbs.util.Utillity;
import com.zenrito.satxbs.view.pull.PullToRefreshLayout;
import com.zenrito.satxbs.view.widght.AdDialog;
import com.zenrito.satxbs.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RealQuestionHomeFragment extends Fragment implements View.OnClickListener {

    private PullToRefreshLayout pullToRefreshLayout;
    private ExpandableListView expandableListView;
    /**
     * Set only by a response whose code is 3, and read by the child-click listener through
     * groupPosition and childPosition.
     */
    private List<RealQuestion.ResultBean> mData;
    private ExpandableListAdapter mAdapter;
    private UserCenter userCenter;
    private AlertDialog lockDialog;
    private IWXAPI wxapi;
    private ImageButton ibFree;
    /**
     * Filled by getAdList and handed to AdDialog; the click handler indexes it by the position the
     * dialog reports.
     */
    private List<Ad> adList;

    /**
     * Resolved against the external storage directory by getSplashScreenFile.
     */
    private static final String SPLASHSCREEN_IMGPATH = "/SATXBS/.cache/.splashscreen";

    public RealQuestionHomeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return a new instance of fragment RealQuestionHomeFragment.
     */
    public static RealQuestionHomeFragment newInstance() {
        return new RealQuestionHomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userCenter = UserCenter.getUserCenter(getActivity());
        // The WeChat API object is created and registered under the same app id string.
        wxapi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID");
        wxapi.registerApp("YOUR_WX_APP_ID");
        // Exceptions raised while signing the request are printed and dropped. The ad request
        // below is made either way.
        try {
           getRealQuestionInfoList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        getAdList();
    }

    private void getRealQuestionInfoList() throws Exception {
        // When no user is logged in, the tokens and uid are sent as empty strings.
        String oauthToken = "";
        String oauthTokenSecret = "";
        String uid = "";
        if (userCenter.getUser() != null) {
            oauthToken = userCenter.getUser().getOauth_token();
            oauthTokenSecret = userCenter.getUser().getOauth_token_secret();
            uid = Utillity.getUniqueId(getActivity());
        }
        // The sign is the current system time, DES-encrypted with a fixed key and trimmed, so a
        // repeated call builds a new sign.
        String sign = DESUtils.encryptDES(
                Utillity.getSystemTime(getActivity()), "SATXIAOY").trim();
        ApiService service = RetrofitWrapper.getInstance().create(ApiService.class);

        Call<RealQuestion> call = service.getRealQuestionInfoList(sign, uid,
                "api", "BNNewSat", "sat_bn_section", oauthToken, oauthTokenSecret);
        SatCallBack satCallBack = new SatCallBack(getActivity()) {
            @Override
            public void onResponse(Call call, Response response) {
                // The SatCallBack base handling runs first, then this fragment fills the list.
                super.onResponse(call, response);
                if (response != null && response.isSuccessful() && response.body() != null) {
                    RealQuestion body = (RealQuestion) response.body();
                    // Only code 3 counts as success. An HTTP 200 whose body has code 1 ends the
                    // refresh with FAIL and leaves the old adapter and mData in place.
                    if (body.getCode() == 3) {
                        mData = body.getData();
                        // A fresh adapter wraps the new mData, so the list and the click listener
                        // index the same data.
                        mAdapter = new RealQuestionListAdapter(getActivity(), mData);
                        expandableListView.setAdapter(mAdapter);
                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    } else {
                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                    }
                } else {
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
            }
        };
        // SatCallBack can call reloadData to repeat the whole request, which builds a new sign, a
        // new call and a new callback.
        satCallBack.setOnReloadDataListener(new SatCallBack.OnReloadDataListener() {
            @Override
            public void reloadData() {
                try {
                    getRealQuestionInfoList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        call.enqueue(satCallBack);
    }

    private void getAdList() {
        // The ad request carries only fixed strings, with no sign or user tokens.
        Call<List<Ad>> call = RetrofitWrapper.getInstance()
                .create(ApiService.class)
                .getAdList("api", "Public", "ad_list");
        call.enqueue(new Callback<List<Ad>>() {
            @Override
            public void onResponse(Call<List<Ad>> call,
                                   Response<List<Ad>> response) {
                if (response != null && response.isSuccessful()) {
                    List<Ad> body = response.body();
                    if (body != null) {
                        adList = body;
                        // This is the only place the button's visibility is changed. An empty or
                        // failed ad list leaves it as the layout defines it.
                        if (adList.size() != 0) {
                            ibFree.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Ad>> call,
                                  Throwable t) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_real_question, container, false);
        pullToRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_view);
        // A pull re-runs the section request, and its callback's refreshFinish ends the refresh
        // animation. Load-more is accepted but does nothing.
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                try {
                   getRealQuestionInfoList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }

        });
        expandableListView = (ExpandableListView) rootView.findViewById(R.id.content_view);
        ibFree = (ImageButton) rootView.findViewById(R.id.ib_free);
        ibFree.setOnClickListener(this);
        initExpandableListView();
        return rootView;
    }

    private void initExpandableListView() {
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // A child whose lock value is the string "1" counts as locked; any other value
                // opens the passage.
                if (mData.get(groupPosition).getList().get(childPosition).getLock().equals("1")) {
                    // Locked
                    if (userCenter.getUser() != null) {
                        // A logged-in user sees a dialog whose cancel button dismisses it and
                        // whose other button tries to open a chat.
                        lockDialog = new AlertDialog.Builder(getActivity(), R.style.SATAlerDialogStyle)
                                .setTitle("温馨提示")
                                .setMessage("如需解锁，请联系微信客服")
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (lockDialog.isShowing()) {
                                            lockDialog.dismiss();
                                        }
                                    }
                                })
                                .setPositiveButton("联系客服", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The chat is opened by ACTION_VIEW on a custom-scheme
                                        // URL. If no installed app handles that scheme,
                                        // startActivity throws ActivityNotFoundException and a
                                        // toast is shown instead.
                                        String url = "mqqwpa://im/chat?chat_type=wpa&uin=123456789&version=1";
                                        try {
                                            startActivity(new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse(url)));
                                        } catch (ActivityNotFoundException e) {
                                            ToastUtils.ToastShort(getActivity(), "请先安装QQ");
                                        }
                                    }
                                })
                                .create();
                        Utillity.showDialogWithBreadTripStyle(lockDialog);
                    } else {
                        // A user who is not logged in is sent to WXEntryActivity instead of the
                        // dialog.
                        WXEntryActivity.launch(getActivity());
                    }
                } else {
                    RealQuestionExpandActivity.launch(getActivity(),
                            mData.get(groupPosition).getList().get(childPosition).getName(),
                            String.valueOf(mData.get(groupPosition).getSid()),
                            String.valueOf(mData.get(groupPosition).getList().get(childPosition).getPid()));
                }
                // Returning true marks the child click as handled.
                return true;
            }

        });

        // Long presses are consumed and do nothing, so no default long-press behaviour runs.
        expandableListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                return true;
            }
        });
        // Expanding and collapsing are done by hand, and returning true skips the list's default
        // group-click handling.
        expandableListView.setOnGroupClickListener(
                new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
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
     * Only ibFree registers this fragment as its click listener, so every call here comes from
     * that button. It builds the ad dialog and logs an analytics event.
     */
    @Override
    public void onClick(View v) {
        showSplashDialog();
        MobclickAgent.onEvent(getActivity(),"SAT_SHOW_AD");
    }

    private void showSplashDialog() {
        int screenHeight = DisplayUtils.getScreenHeight(getActivity());
        int statusBarHeight = DisplayUtils.getStatusBarHeight(getActivity());
        // The dialog height is the screen height minus 30 minus the status bar; a 1920 screen with
        // a 72 status bar gives 1818.
        AdDialog splashDialog = new AdDialog(getActivity(), screenHeight - 30 - statusBarHeight,adList);
        splashDialog.setOnSplashClickListener(new AdDialog.OnSplashImageClick() {
            @Override
            public void onSplashClick(int which) {
                // Only ads whose type is the string "2" open a web page with the ad's URL. Taps on
                // other ad types do nothing.
                if (adList.get(which).getType().equals("2")) {
                    WebViewActivity.launch(getActivity(),
                            adList.get(which).getUrl(),
                            "文章分享");
                }
            }
        });
        splashDialog.setOnDismissListener(new AdDialog.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

    }

    private String getSplashFilePath(String url) {

        // The file name is Utillity.getMD5String of the URL, so each URL maps to one fixed name
        // inside the splash directory.
        File file = new File(getSplashScreenFile(),
                Utillity.getMD5String(url));
        return file.getAbsolutePath();
    }

    /**
     * The directory, with any missing parents, is created the first time it is requested while
     * absent.
     */
    public static final File getSplashScreenFile() {
        File file = new File(Environment.getExternalStorageDirectory(),
                SPLASHSCREEN_IMGPATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
