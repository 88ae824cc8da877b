/*
 * Handles the first registration step: the user enters a phone number, requests an SMS code, and
 * types the code. A reply with status "0" hides the request button and starts a single shared
 * 90-second CountDownTimer that shows the remaining seconds, and the button comes back when the
 * countdown finishes. The register label becomes clickable only once the code field has text, and
 * it then hands the trimmed number and code to ImproveInfoActivity.
 */
package com.zenrito.satxbs.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenrito.satxbs.R;
import com.zenrito.satxbs.net.bean.RegistCodeInfo;
import com.zenrito.satxbs.net.retrofit.RetrofitWrapper;
import com.zenrito.satxbs.net.service.ApiService;
import com.zenrito.satxbs.util.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvTimer, tvRegist;
    private TextView mBtnGetPin;
    private EditText etNumber, etPin;
    /**
     * Resource format pattern that setTimer fills with the remaining whole seconds.
     */
    private String mTimerTips;

    /**
     * The countdown lasts 90000 ms, or 90 s, and ticks every 1000 ms.
     */
    private static final long MILLISIN_FUTURE = 90000;
    private static final long COUNT_DOWN_INTERVAL = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mTimerTips = getResources().getString(R.string.get_mespin_timer);
        mTvTimer = (TextView) findViewById(R.id.tv_regist_timer);
        mBtnGetPin = (TextView) findViewById(R.id.btn_get_msgpin);
        etNumber = (EditText) findViewById(R.id.et_number);
        etPin = (EditText) findViewById(R.id.et_pin);
        ImageButton ibBack = (ImageButton) findViewById(R.id.ib_back);
        tvRegist = (TextView) findViewById(R.id.tv_regist);
        ibBack.setOnClickListener(this);
        tvRegist.setOnClickListener(this);
        // setOnClickListener makes the view clickable, so disable it afterwards
        tvRegist.setClickable(false);
        mBtnGetPin.setOnClickListener(this);
        etPin.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any single character enables register, including spaces, because trimming
                // happens only when the values are passed on.
                if (etPin.getText().toString().length() > 0) {
                    tvRegist.setClickable(true);
                } else {
                    tvRegist.setClickable(false);
                }
            }
        });
    }

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, RegisterActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 设置计时器显示数字
     *
     * @param millisUntilFinished 毫秒数
     */
    private void setTimer(long millisUntilFinished) {
        // Integer division drops the fraction: for example, 89400 ms shows as 89.
        int time = (int) (millisUntilFinished / 1000);
        // Negative inputs are clamped so the label never shows a value below zero.
        if(time < 0) {
           time = 0;
        }
        mTvTimer.setText(String.format(mTimerTips, time));
    }

    /**
     * 显示计数器
     *
     * @param isShow true显示，false不显示
     */
    private void showTimer(boolean isShow) {
        int timerVisibility = isShow ? View.VISIBLE : View.GONE;
        int pinVisibility = isShow ? View.GONE : View.VISIBLE;
        mTvTimer.setVisibility(timerVisibility);
        mBtnGetPin.setVisibility(pinVisibility);
    }

    /**
     * There is one timer instance; while it runs, the request button is hidden, so no second code
     * request can start until onFinish restores it.
     */
    private CountDownTimer mCountDownTimer = new CountDownTimer(MILLISIN_FUTURE, COUNT_DOWN_INTERVAL) {

        @Override
        public void onTick(long millisUntilFinished) {
            setTimer(millisUntilFinished);
        }

        @Override
        public void onFinish() {
            // Shows zero, then swaps the timer label back for the request button.
            setTimer(0);
            showTimer(false);
        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_regist:
                // The trimmed number and code are passed on without being checked here.
                ImproveInfoActivity.launch(this, etNumber.getText().toString().trim(), etPin.getText().toString().trim());
                break;
            case R.id.btn_get_msgpin:
                loadData();
                break;
        }

    }

    private void loadData() {
        ApiService apiService = RetrofitWrapper.getInstance().create(
                ApiService.class);
        // The number is trimmed before it is sent; the fixed strings pick the server action that
        // sends the registration code.
        Call<RegistCodeInfo> call = apiService.registWithPhoneNum("api", "Oauth", "send_register_code", etNumber.getText().toString().trim());
        call.enqueue(new Callback<RegistCodeInfo>() {
            @Override
            public void onResponse(Call<RegistCodeInfo> call,
                                   Response<RegistCodeInfo> response) {
                if (response != null && response.isSuccessful()
                        && response.body() != null) {
                    RegistCodeInfo info = response.body();
                    if (info != null) {
                        // The server message is shown whatever the status is, and only status "0"
                        // starts the countdown.
                        ToastUtils.ToastShort(RegisterActivity.this, info.getMsg());
                        if (info.getStatus().equals("0")) {
                            showTimer(true);
                            mCountDownTimer.start();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<RegistCodeInfo> call, Throwable t) {
                // A network-level failure only shows a short toast, and the request button stays
                // visible so the user can retry.
                ToastUtils.ToastShort(RegisterActivity.this, "获取验证码失败，请检查网络");
            }
        });
    }
}
