/*
 * Plays one video given its id, after first fetching its details to get a playable address.
 * onCreate sets up the header and a VideoView with media controls, then requests the details. A
 * video whose public_type is not 4 plays its URL directly. For a type-4 video, a user with no
 * session is sent to WXEntryActivity and the player closes; a signed-in user triggers a second
 * request that carries the token pair, and the address it returns is played. Both requests send an
 * encrypted system time and a device id along with the route parameters.
 */
package com.zenrito.satxbs.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenrito.satxbs.R;
import com.zenrito.satxbs.db.UserCenter;
import com.zenrito.satxbs.net.bean.VideoDetail;
import com.zenrito.satxbs.net.bean.VideoPassword;
import com.zenrito.satxbs.net.retrofit.RetrofitWrapper;
import com.zenrito.satxbs.net.service.ApiService;
import com.zenrito.satxbs.util.DESUtils;
import com.zenrito.satxbs.util.ToastUtils;
import com.zenrito.satxbs.util.Utillity;
import com.zenrito.satxbs.wxapi.WXEntryActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 播放一个视频；加密视频（public_type 4）要先为登录用户取得播放地址
 */
public class YouKuVideoPlayerActivity extends BaseActivity implements View.OnClickListener {
    private static final String KEY_VID = "vid";
    private static final String KEY_TITLE = "title";
    /**
     * The public_type value of videos that need the second, signed-in request.
     */
    private static final int PUBLIC_TYPE_PASSWORD = 4;
    private String vid;
    private TextView tvTitle;
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_you_ku_video_player);
        vid = getIntent().getStringExtra(KEY_VID);
        ImageButton ibBack = (ImageButton) findViewById(R.id.ib_back);
        ibBack.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getIntent().getStringExtra(KEY_TITLE));
        videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        // Building the request can throw while encrypting the time; the exception is printed and
        // the screen stays without a video.
        try {
            getVideoDetail();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getVideoDetail() throws Exception {
        // The current system time is DES-encrypted and trimmed, then sent with a device id on each
        // request.
        String time = DESUtils.encryptDES(Utillity.getSystemTime(getBaseContext()), "YOUR_KEY").trim();
        String uid = Utillity.getUniqueId(getBaseContext());
        ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);
        Call<VideoDetail> call = apiService.getVideoDetail(time, uid, "api", "YouKuVideo", "youku_video_detail", vid);
        call.enqueue(new Callback<VideoDetail>() {
            @Override
            public void onResponse(Call<VideoDetail> call, Response<VideoDetail> response) {
                // A failed status or an empty body ends here without any message.
                if (response == null || !response.isSuccessful() || response.body() == null) {
                    return;
                }
                VideoDetail detail = response.body();
                // Code 3 is the only success value; any other code toasts the server's message and
                // stops.
                if (detail.getCode() != 3) {
                    ToastUtils.ToastShort(getBaseContext(), detail.getMsg());
                    return;
                }
                // The title from the details replaces the one passed in the intent.
                tvTitle.setText(detail.getData().getTitle());
                if (detail.getData().getPublic_type() != PUBLIC_TYPE_PASSWORD) {
                    play(detail.getData().getUrl());
                } else if (UserCenter.getInstance().getUser() == null) {
                    WXEntryActivity.launch(YouKuVideoPlayerActivity.this);
                    finish();
                } else {
                    try {
                        // Failures while preparing the second request are printed, and nothing is
                        // shown to the user.
                        getVideoPassword();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<VideoDetail> call, Throwable t) {
            }
        });
    }

    /**
     * Uses the same time and device parameters as the details request plus the user's token pair;
     * it is only reached when getUser returned a user.
     */
    private void getVideoPassword() throws Exception {
        String time = DESUtils.encryptDES(Utillity.getSystemTime(getBaseContext()), "YOUR_KEY").trim();
        String uid = Utillity.getUniqueId(getBaseContext());
        ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);
        Call<VideoPassword> call = apiService.getVideoPassword(time, uid, "api", "YouKuVideo", "youku_video_password", vid,
                UserCenter.getInstance().getUser().getOauth_token(), UserCenter.getInstance().getUser().getOauth_token_secret());
        call.enqueue(new Callback<VideoPassword>() {
            @Override
            public void onResponse(Call<VideoPassword> call, Response<VideoPassword> response) {
                if (response != null && response.isSuccessful() && response.body() != null) {
                    // On code 3 the returned address plays; otherwise the server's message is
                    // toasted.
                    if (response.body().getCode() == 3) {
                        play(response.body().getData().getUrl());
                    } else {
                        ToastUtils.ToastShort(getBaseContext(), response.body().getMsg());
                    }
                }
            }

            @Override
            public void onFailure(Call<VideoPassword> call, Throwable t) {
            }
        });
    }

    private void play(String url) {
        // Playback starts at once; the media controller attached in onCreate lets the user pause
        // and seek.
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }

    public static void launch(Activity activity, String vid, String title) {
        Intent intent = new Intent(activity, YouKuVideoPlayerActivity.class);
        intent.putExtra(KEY_VID, vid);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping playback when the screen is destroyed releases the underlying player.
        videoView.stopPlayback();
    }
}
