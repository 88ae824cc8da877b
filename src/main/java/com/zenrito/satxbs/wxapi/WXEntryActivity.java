/*
 * Lets a user sign in either with a phone number and password or through WeChat authorization,
 * then stores the account through UserCenter and finishes with RESULT_OK. Password login encrypts
 * both fields with DESUtils, fetches an OAuth token and secret, and passes them to getUserInfo.
 * WeChat login sends a SendAuth request. The answer comes back through handleIntent into onResp,
 * which walks a chain of enqueued Retrofit calls: code to access token, WeChat profile, server
 * lookup of the WeChat account, optional binding of a new user, avatar upload, and finally
 * getUserInfo. Each step starts the next only from its success callback, and every failure
 * dismisses the shared progress dialog.
 */
package com.zenrito.satxbs.wxapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zenrito.satxbs.R;
import com.zenrito.satxbs.SATApplication;
import com.zenrito.satxbs.activity.BaseActivity;
import com.zenrito.satxbs.activity.RegisterActivity;
import com.zenrito.satxbs.db.UserCenter;
import com.zenrito.satxbs.net.bean.LoginInfo;
import com.zenrito.satxbs.net.bean.OtherLoginStatus;
import com.zenrito.satxbs.net.bean.RegistCodeInfo;
import com.zenrito.satxbs.net.bean.User;
import com.zenrito.satxbs.net.bean.WXAccessToken;
import com.zenrito.satxbs.net.bean.WXUserMessage;
import com.zenrito.satxbs.net.retrofit.RetrofitWrapper;
import com.zenrito.satxbs.net.service.ApiService;
import com.zenrito.satxbs.util.DESUtils;
import com.zenrito.satxbs.util.ToastUtils;
import com.zenrito.satxbs.util.Utillity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WXEntryActivity extends BaseActivity implements View.OnClickListener ,IWXAPIEventHandler{
    private EditText etNumber;
    private EditText etPassword;

    /**
     * Stores the logged-in user. It is assigned in onCreate, so the network callbacks rely on
     * onCreate having run.
     */
    private UserCenter userCenter;
    /**
     * Set only by wx_login and never cleared, so a non-null value means a WeChat attempt was
     * started on this instance. getUserInfo uses this to choose between dismissing the dialog and
     * showing the bad-credentials toast.
     */
    private ProgressDialog wxProgressDialog;

    /**
     * 初始化登录界面并处理微信回调
     * @param savedInstanceState 保存的界面状态
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Hands the launching intent to the WeChat SDK with this activity as handler, so an
        // instance started with a WeChat answer reaches onResp.
        SATApplication.mIwapi.handleIntent(getIntent(), this);
        userCenter = UserCenter.getUserCenter(this);
        ImageButton ibBack = (ImageButton) findViewById(R.id.ib_back);
        TextView tvLogin = (TextView) findViewById(R.id.tv_login);
        TextView tvRegist = (TextView) findViewById(R.id.tv_regist);
        TextView tvForgetPassword = (TextView) findViewById(R.id.tv_forget_password);
        etNumber = (EditText) findViewById(R.id.et_number);
        etPassword = (EditText) findViewById(R.id.et_password);

        ibBack.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        tvRegist.setOnClickListener(this);
        tvForgetPassword.setOnClickListener(this);

        TextView tv_wx = (TextView) findViewById(R.id.tv_wx);
        tv_wx.setOnClickListener(this);
        //未安装或不支持微信时隐藏微信登录入口
        if(!Utillity.isWXAppInstalledAndSupported(this)){
            tv_wx.setVisibility(View.GONE);
        }
    }

    /**
     * 从Fragment启动本界面并等待返回结果
     */
    public static void launch(Fragment fragment, int requestCode) {
        Intent starter = new Intent(fragment.getActivity(), WXEntryActivity.class);
        // In this variant the caller gets RESULT_OK in onActivityResult after a successful login,
        // because getUserInfo calls setResult before finish.
        fragment.startActivityForResult(starter, requestCode);
    }

    /**
     * 从Activity启动本界面
     */
    public static void launch(Activity activity) {
        Intent starter = new Intent(activity, WXEntryActivity.class);
        // Plain start, so no result is delivered back to the caller.
        activity.startActivity(starter);
    }

    /**
     * 处理界面点击事件
     * @param v 被点击的控件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_regist:
                RegisterActivity.launch(this);
                break;
            case R.id.tv_login:
                try {
                    // login only enqueues the request, so the analytics event is recorded when the
                    // request is sent, not when it succeeds. An exception from DES encryption
                    // skips the event and is only printed.
                    login();
                    MobclickAgent.onEvent(this, "loginClick");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_wx:
                wx_login();
                break;
        }
    }

    /**
     * 发起微信授权登录
     */
    private void wx_login() {
        // The dialog is shown before the request so that any later failure in the WeChat chain can
        // close it through dismissWxProgress.
        wxProgressDialog = ProgressDialog.show(this, null, "微信登录中...");
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hides any open keyboard before control passes to WeChat.
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }

        SendAuth.Req req = new SendAuth.Req();
        // Asks for the scope that allows reading the user's profile, which getUserMesg fetches
        // later.
        req.scope = "snsapi_userinfo";
        req.state = "com.zenrito.satxbs";
        SATApplication.mIwapi.sendReq(req);
    }

    /**
     * Dismisses the WeChat progress dialog, which a screen that the WeChat answer reaches without
     * wx_login has not opened.
     */
    private void dismissWxProgress() {
        if (wxProgressDialog != null) {
            wxProgressDialog.dismiss();
        }
    }

    /**
     * 登录事件
     */
    private void login() throws Exception {
        String uid;
        ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);
        uid = Utillity.getUniqueId(getBaseContext());
        // The number and the password are each trimmed and DES-encrypted with the same key before
        // sending, together with the platform string and the device unique id.
        Call<LoginInfo> call = apiService.getLoginInfo("android", uid, "api", "Oauth", "sat_authorize", DESUtils.encryptDES(etNumber.getText().toString().trim(), "KEY_HERE"), DESUtils.encryptDES(etPassword.getText().toString().trim(), "KEY_HERE"));
        call.enqueue(new Callback<LoginInfo>() {
            @Override
            public void onResponse(Call<LoginInfo> call, final Response<LoginInfo> response) {
                // A non-2xx response or an empty body ends silently here, with no toast and no
                // further call.
                if (response != null && response.isSuccessful()) {
                    if (response.body() != null) {
                        // Only the token pair is taken from this response. The user details come
                        // from the second request.
                        getUserInfo(response.body().getOauth_token(), response.body().getOauth_token_secret());
                    }
                }
            }

            @Override
            public void onFailure(Call<LoginInfo> call, Throwable t) {
                ToastUtils.ToastShort(WXEntryActivity.this, "登录失败，请检查网络");
            }
        });

    }

    //获取用户信息，成功后保存登录状态
    private void getUserInfo(final String token, final String secret) {
        ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);
        Call<User> call = apiService.getUserInfo("api", "User", "show", token, secret);
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (response != null && response.isSuccessful() && response.body() != null) {
                    User user = response.body();
                    if (user != null) {
                        // An empty token or secret is treated as failed credentials, so the user
                        // returned by the server is not stored in that case.
                        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(secret)) {
                            //将用户信息存入。
                            user.setOauth_token(token);
                            user.setOauth_token_secret(secret);
                            // The user is saved before setResult and finish, so a caller that
                            // reads UserCenter after RESULT_OK finds the login.
                            userCenter.loginUser(user);
                            dismissWxProgress();
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // Because wxProgressDialog is never reset, any instance that has
                            // started a WeChat login dismisses the dialog here instead of showing
                            // the toast. A password login on an instance with no dialog shows the
                            // bad-credentials toast.
                            if (wxProgressDialog != null) {
                                wxProgressDialog.dismiss();
                            } else {
                                ToastUtils.ToastShort(WXEntryActivity.this, "用户名或密码错误");
                            }
                        }
                    }
                } else {
                    dismissWxProgress();
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                dismissWxProgress();
            }
        });
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first. onResp reads getIntent().getExtras(), not its argument, so
        // without this call the answer from the old intent would be parsed.
        setIntent(intent);
        SATApplication.mIwapi.handleIntent(intent,this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // The answer is rebuilt from the current intent's extras, and baseResp itself is not read.
        final SendAuth.Resp resp = new SendAuth.Resp(getIntent().getExtras());
        /**
         * 错误码为零说明授权成功，可以用code换取access_token
         **/
        if (resp.errCode == 0){
            // The one-time code is handed on. Any nonzero errCode, such as a user cancel, takes
            // the else branch and shows its errStr.
            getAccess_token(resp.code);
        } else {
            dismissWxProgress();
            ToastUtils.ToastShort(WXEntryActivity.this,resp.errStr);
        }

    }

    private void getAccess_token(String code) {
        ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);
        Call<WXAccessToken> call = apiService.getAccess_token(code);
        call.enqueue(new Callback<WXAccessToken>() {
            @Override
            public void onResponse(Call<WXAccessToken> call, Response<WXAccessToken> response) {
                if (response != null && response.isSuccessful() && response.body() != null){
                    // The access token and openid travel together down the rest of the chain.
                    getUserMesg(response.body().getAccess_token(),response.body().getOpenid());
                } else {
                    dismissWxProgress();
                }
            }

            @Override
            public void onFailure(Call<WXAccessToken> call, Throwable t) {
                dismissWxProgress();
            }
        });
    }

    /**
     * Filled by getUserMesg and read by thirdLoginSuccess for the avatar URL, so thirdLoginSuccess
     * must run only after getUserMesg has succeeded.
     */
    private WXUserMessage wxUserMessage;
    private void getUserMesg(final String access_token, final String openid){
        ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);
        Call<WXUserMessage> call = apiService.getWXUserMessage(access_token,openid);
        call.enqueue(new Callback<WXUserMessage>() {
            @Override
            public void onResponse(Call<WXUserMessage> call, Response<WXUserMessage> response) {
                if (response != null && response.isSuccessful() && response.body() != null){
                    wxUserMessage = response.body();
                    // The profile is only cached here. The server lookup that follows uses the
                    // access token and openid, not the profile.
                    getOtherLoginInfo(access_token, openid);
                }else {
                    dismissWxProgress();
                }
            }

            @Override
            public void onFailure(Call<WXUserMessage> call, Throwable t) {
                dismissWxProgress();
            }
        });
    }

    /**
     * The parameters are named token and uid, but the caller passes the WeChat access token and
     * openid in that order.
     */
    private void getOtherLoginInfo(final String token, final String uid){
        ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);
        Call<OtherLoginStatus> call = apiService.getOtherLoginInfo("api", "Oauth", "get_other_login_info", "wechat", uid, token);
        call.enqueue(new Callback<OtherLoginStatus>() {
            @Override
            public void onResponse(Call<OtherLoginStatus> call, Response<OtherLoginStatus> response) {
                if (response != null && response.isSuccessful() && response.body() != null){
                    // Status 2 sends the pair to bindNewUser. Every other status goes straight to
                    // thirdLoginSuccess, which expects getData() to hold the token pair.
                    if (response.body().getStatus() == 2) {
                        bindNewUser(token,uid);
                    }else {
                        thirdLoginSuccess(response.body());
                    }
                }else {
                    dismissWxProgress();
                }
            }

            @Override
            public void onFailure(Call<OtherLoginStatus> call, Throwable t) {
                dismissWxProgress();
            }
        });
    }

    /**
     * 为新的微信用户绑定账号
     */
    private void bindNewUser(final String token, final String uid){
        ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);
        Call<OtherLoginStatus> call = apiService.bindNewUser("api", "Oauth", "bind_new_user", "wechat", uid, token);
        call.enqueue(new Callback<OtherLoginStatus>() {
            @Override
            public void onResponse(Call<OtherLoginStatus> call, Response<OtherLoginStatus> response) {
                if (response != null && response.isSuccessful() && response.body() != null){
                    // Only status 0 counts as success. Any other status dismisses the dialog and
                    // shows the server's message.
                    if (response.body().getStatus() == 0){
                        //登录成功
                        thirdLoginSuccess(response.body());
                    }else {
                        dismissWxProgress();
                        ToastUtils.ToastShort(WXEntryActivity.this,response.body().getMsg());
                    }
                }else {
                    dismissWxProgress();
                }
            }

            @Override
            public void onFailure(Call<OtherLoginStatus> call, Throwable t) {
                dismissWxProgress();
            }
        });
    }

    /**
     * 上传微信头像并获取用户信息
     */
    private void thirdLoginSuccess (final OtherLoginStatus otherLoginStatus){
        // The avatar load and upload run asynchronously and apart from the login. getUserInfo
        // below starts at once and may finish the activity before the upload completes.
        ImageLoader.getInstance().loadImage(wxUserMessage.getHeadimgurl(), new SimpleImageLoadingListener(){
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The loaded bitmap is encoded to PNG bytes in memory and sent as an image/png
                // body.
                RequestBody requestBody = RequestBody.create(MediaType.parse("image/png"), Bitmap2Bytes(loadedImage));

                ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);
                Call<RegistCodeInfo> call = apiService.uploadAvatar(requestBody, "api", "User", "upload_avatar");
                // The upload response is received but not acted on, so neither success nor failure
                // changes the login outcome.
                call.enqueue(new Callback<RegistCodeInfo>() {
                    @Override
                    public void onResponse(Call<RegistCodeInfo> call, Response<RegistCodeInfo> response) {
                        if(response != null && response.isSuccessful()){
                            if (response.body() != null){
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<RegistCodeInfo> call, Throwable t) {

                    }
                });
            }
        });
        // Completes the login with the server's token pair. On success getUserInfo also closes the
        // dialog and finishes with RESULT_OK.
        getUserInfo(otherLoginStatus.getData().getOauth_token(),otherLoginStatus.getData().getOauth_token_secret());
    }

    public byte[] Bitmap2Bytes(Bitmap bm){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect, and the whole bitmap is held in
        // the byte stream before it is returned.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

}
