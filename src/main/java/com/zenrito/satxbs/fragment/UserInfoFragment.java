/*
 * Shows the signed-in user's profile card and a menu of entry points, and sends anyone who is not
 * signed in to the login screen. onCreate sets up the WeChat API and the shared UserCenter.
 * onCreateView wires the click handlers and, when a user exists, starts two asynchronous requests:
 * one for the profile and one for the reading-test status. The login and profile-edit screens are
 * launched with CODE_REFRESH_DATA. onActivityResult then redraws the name, avatar and reading-test
 * entry from UserCenter once those screens return RESULT_OK.
 */
package com.zenrito.satxbs.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrito.satxbs.R;
import com.zenrito.satxbs.activity.AboutActivity;
import com.zenrito.satxbs.activity.ReviseUserInfoActivity;
import com.zenrito.satxbs.activity.SharedArticleListActivity;
import com.zenrito.satxbs.activity.UserLessionsActivity;
import com.zenrito.satxbs.activity.VocabularyBuilderActivity;
import com.zenrito.satxbs.db.UserCenter;
import com.zenrito.satxbs.net.bean.ReadingTestStatus;
import com.zenrito.satxbs.net.bean.User;
import com.zenrito.satxbs.net.retrofit.RetrofitWrapper;
import com.zenrito.satxbs.net.service.ApiService;
import com.zenrito.satxbs.net.service.FrescoManager;
import com.zenrito.satxbs.util.DESUtils;
import com.zenrito.satxbs.util.ToastUtils;
import com.zenrito.satxbs.util.Utillity;
import com.zenrito.satxbs.view.widght.CircleGifDraweeView;
import com.zenrito.satxbs.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserInfoFragment extends Fragment implements View.OnClickListener {
    private IWXAPI wxapi;
    /**
     * Request code shared by the login and profile-edit launches. onActivityResult acts only when
     * the result carries this code together with RESULT_OK.
     */
    private static final int CODE_REFRESH_DATA = 0x01;
    private TextView tvVocabularyBuilder;
    private TextView readingTestView;

    private TextView tvLogin;
    private CircleGifDraweeView mAvatar;
    private LinearLayout llAvatar;
    private UserCenter userCenter;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creates the WeChat API handle and registers the app id with it before any view exists.
        wxapi = WXAPIFactory.createWXAPI(getActivity(),"YOUR_WX_APP_ID");
        wxapi.registerApp("YOUR_WX_APP_ID");
        // userCenter is read by onCreateView, onClick and onActivityResult, so it must be set here
        // in onCreate, which runs before all of them.
        userCenter=UserCenter.getUserCenter(getActivity());
    }

    public static UserInfoFragment newInstance() {
        return new UserInfoFragment();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_info, container, false);
        TextView tvOfficialQQ;
        TextView tvShare;
        TextView tvAbout;
        tvOfficialQQ = (TextView) view.findViewById(R.id.tv_qq);
        tvShare = (TextView) view.findViewById(R.id.tv_share);
        tvAbout = (TextView) view.findViewById(R.id.tv_about);
        tvVocabularyBuilder = (TextView) view.findViewById(R.id.tv_vocabulary_builder);
        readingTestView = (TextView) view.findViewById(R.id.tv_reading_test);
        tvLogin = (TextView) view.findViewById(R.id.tv_login);
        mAvatar = (CircleGifDraweeView)view.findViewById(R.id.iv_avatar);
        llAvatar = (LinearLayout)view.findViewById(R.id.ll_avatar);
        llAvatar.setOnClickListener(this);
        tvOfficialQQ.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        tvAbout.setOnClickListener(this);
        tvVocabularyBuilder.setOnClickListener(this);
        readingTestView.setOnClickListener(this);
        // A signed-in user triggers both network loads. A signed-out user never sees the
        // reading-test entry until a later status response or onActivityResult changes its
        // visibility.
        if(userCenter.getUser()!=null){
            getUserInfo(userCenter.getUser().getOauth_token(),userCenter.getUser().getOauth_token_secret());
            // getReadingTestStatus declares Exception because it signs the request with DES.
            // Catching it here lets the view still be returned when signing fails.
            try {
                getReadingTestStatus();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            readingTestView.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_avatar:
                // The profile editor receives the cached avatar, name, sex and login, plus an
                // empty final argument. Without a user, the avatar row opens login instead.
                if(userCenter.getUser()!=null){
                    ReviseUserInfoActivity.launch(this,CODE_REFRESH_DATA,userCenter.getUser().getAvatar_middle(),userCenter.getUser().getUname(),
                            userCenter.getUser().getSex(),userCenter.getUser().getLogin(),"");
                }else {
                    WXEntryActivity.launch(this, CODE_REFRESH_DATA);
                }
                break;
            case R.id.tv_reading_test:
                if(userCenter.getUser()!=null){
                    // The reading-test entry and the vocabulary entry both require a user, and
                    // each falls back to the login screen with the same request code.
                    UserLessionsActivity.launch(getActivity());
                }else {
                    WXEntryActivity.launch(this, CODE_REFRESH_DATA);
                }
                break;
            case R.id.tv_vocabulary_builder:
                // The analytics event is recorded on every tap, before the login check, so
                // signed-out taps are counted too.
                MobclickAgent.onEvent(getActivity(),"shengciben");
                if (userCenter.getUser() != null) {
                    VocabularyBuilderActivity.launch(getActivity());
                }else {
                    WXEntryActivity.launch(this, CODE_REFRESH_DATA);
                }

                break;
            case R.id.tv_share:
                SharedArticleListActivity.launch(getActivity());
                break;
            case R.id.tv_qq:
                // Opens the chat link with ACTION_VIEW. If no installed app handles the mqqwpa
                // scheme, startActivity throws ActivityNotFoundException and a short toast is
                // shown instead.
                final String url = "mqqwpa://im/chat?chat_type=wpa&uin=1234567890&version=1";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ToastUtils.ToastShort(getActivity(), "请先安装QQ");
                }
                break;
            case R.id.tv_about:
                AboutActivity.launch(getActivity());
                break;

        }
    }
    /**
     * Fetches the profile asynchronously with the user's OAuth token pair. Only a successful
     * response with a non-null body updates the UI, and failures are silently ignored, leaving the
     * default name and avatar in place.
     */
    private void getUserInfo(String oauth_token,String oauth_token_secret){
        ApiService apiService= RetrofitWrapper.getInstance().create(ApiService.class);
        Call<User> call=apiService.getUserInfo("api","User","show",oauth_token,oauth_token_secret);
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if(response!=null&&response.isSuccessful()&&response.body()!=null){
                    User user=response.body();
                    if(user!=null){
                        // htmlEncode runs before the name is wrapped in the underline tag, so a
                        // name such as "a<b" displays literally instead of being parsed as markup.
                        tvLogin.setText(Html.fromHtml("<u>"+TextUtils.htmlEncode(user.getUname())+"</u>"));
                        // The avatar is loaded only when the URL is non-empty, with the default
                        // icon as placeholder and animated images playing automatically.
                        if(!TextUtils.isEmpty(user.getAvatar_middle())){
                            FrescoManager.loadUrl(user.getAvatar_middle())
                                    .placeholderImage(R.drawable.icon_avatar)
                                    .autoPlayAnimations(true)
                                    .into(mAvatar);
                        }
                    }
                }
            }
            @Override
            public void onFailure(Call<User> call, Throwable t) {
            }
        });
    }

    /**
     * Builds a signed request: the current time is DES-encrypted with the key and trimmed, then
     * sent with a device id and the OAuth tokens. The method calls getUser() without a null check,
     * so callers must confirm a user exists first.
     */
    private void getReadingTestStatus() throws  Exception{
        ApiService apiService= RetrofitWrapper.getInstance().create(ApiService.class);
        String timestamp = Utillity.getSystemTime(getActivity());
        String sign = DESUtils.encryptDES(timestamp, "YOUR_KEY").trim();
        String uid = Utillity.getUniqueId(getActivity());
        Call<ReadingTestStatus> call=apiService.getReadingTestStatus(sign,uid,"api","BNReadingWords","reading_test_status",
               userCenter.getUser().getOauth_token(),userCenter.getUser().getOauth_token_secret());
        call.enqueue(new Callback<ReadingTestStatus>() {
            @Override
            public void onResponse(Call<ReadingTestStatus> call, Response<ReadingTestStatus> response) {
                if(response!=null&&response.isSuccessful()&&response.body()!=null){
                    ReadingTestStatus readingTestStatus=response.body();
                    int code=Utillity.convertStringToInt(readingTestStatus.getCode());
                    // Visibility changes only when the response code is 3. Any other code leaves
                    // the entry as it was.
                    if(code==3){
                        String count=readingTestStatus.getData().getCount();
                        // The count string decides visibility: "2" converts to 2 and shows the
                        // entry, while "0" hides it.
                        if(Utillity.convertStringToInt(count)>0){
                            readingTestView.setVisibility(View.VISIBLE);
                        }else {
                            readingTestView.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ReadingTestStatus> call, Throwable t) {
            }
        });
    }
    /**
     * Runs after login or profile editing returns. It redraws from the locally stored user rather
     * than refetching the profile over the network.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Activity activity=getActivity();
        if (resultCode == Activity.RESULT_OK && requestCode == CODE_REFRESH_DATA) {
            // If there is still no user after RESULT_OK, the card is reset to the login prompt and
            // default icon, and the reading-test entry is hidden.
            if(userCenter.getUser()!=null){
                try {
                    getReadingTestStatus();
                } catch (Exception e) {
                    e.printStackTrace();
                }
               tvLogin.setText(Html.fromHtml("<u>"+TextUtils.htmlEncode(userCenter.getUser().getUname())+"</u>"));
                if(!TextUtils.isEmpty(userCenter.getUser().getAvatar_middle())){
                    FrescoManager.loadUrl(userCenter.getUser().getAvatar_middle())
                            .placeholderImage(R.drawable.icon_avatar)
                            .autoPlayAnimations(true)
                            .into(mAvatar);
                }
            }else {
                tvLogin.setText(Html.fromHtml("<u>请先登录</u>"));
                FrescoManager.loadDrawableRes(R.drawable.icon_avatar).into(mAvatar);
                readingTestView.setVisibility(View.GONE);
            }
        }
    }


}
