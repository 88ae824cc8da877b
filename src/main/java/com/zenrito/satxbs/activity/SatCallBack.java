/*
 * A Retrofit callback that checks any response body for a "code" field and reacts to "12" with a
 * single prompt. If the user declines, it logs out and asks the listener to reload. If the user
 * accepts, resetLogin posts a verification value and the device id, and a reply with code "0"
 * triggers the reload. Parse errors and failed calls are dropped.
 */
package com.zenrito.satxbs.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.google.gson.Gson;
import com.zenrito.satxbs.R;
import com.zenrito.satxbs.db.UserCenter;
import com.zenrito.satxbs.net.bean.ReadingWordsTestFeedback;
import com.zenrito.satxbs.net.retrofit.RetrofitWrapper;
import com.zenrito.satxbs.net.service.ApiService;
import com.zenrito.satxbs.util.DESUtils;
import com.zenrito.satxbs.util.Utillity;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SatCallBack implements Callback {

    /**
     * Non-null while the prompt is up, so further code-12 replies on this instance open no second
     * dialog. Either button clears it.
     */
    private AlertDialog rejectDialog;
    private Context mContext;
    private UserCenter userCenter ;
    private OnReloadDataListener onReloadDataListener;

    public SatCallBack(Context context) {
        this.mContext = context;
        userCenter = UserCenter.getUserCenter(mContext);
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Converting the body back to JSON lets one callback read any response type. A null body
        // becomes "null", and JSONObject throws on it; the catch below absorbs that, as well as a
        // missing "code" field.
        Object body = response.body();
        String json = new Gson().toJson(body);
        try {
            JSONObject object = new JSONObject(json);
            String code = object.get("code").toString();
            // code 12: account logged in elsewhere
            if (code.equals("12") && rejectDialog == null) {
                rejectDialog = new AlertDialog.Builder(mContext, R.style.SATAlerDialogStyle)
                        .setTitle(R.string.tv_prompt)
                        .setMessage("异地登录，是否重新登录？")
                        .setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The user is logged out before the reload, so the listener
                                // reloads with no user.
                                userCenter.logout();
                                if (rejectDialog.isShowing()) {
                                    rejectDialog.dismiss();
                                    rejectDialog = null;
                                }
                                if (onReloadDataListener != null) {
                                    onReloadDataListener.reloadData();
                                }
                            }
                        })
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // An error while building the request is printed, and the
                                    // dialog still closes.
                                    resetLogin();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (rejectDialog.isShowing()) {
                                    rejectDialog.dismiss();
                                    rejectDialog = null;
                                }

                            }
                        })
                        .create();
                Utillity.showDialogWithBreadTripStyle(rejectDialog);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {

    }

    public void setOnReloadDataListener(OnReloadDataListener onReloadDataListener) {
        this.onReloadDataListener = onReloadDataListener;
    }

    private void resetLogin() throws Exception {
        // client_verify is the system time string encrypted with DESUtils and trimmed. It is sent
        // with the device id and the current token pair.
        String atime = Utillity.getSystemTime(mContext);
        String client_verify = DESUtils.encryptDES(atime, "CHANGEME").trim();
        String IMEI = Utillity.getUniqueId(mContext);
        ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);
        Call<ReadingWordsTestFeedback> call = apiService.resetLogin(client_verify, IMEI, "api", "BNNewSat", "_reset_login",
                userCenter.getUser().getOauth_token(), userCenter.getUser().getOauth_token_secret());
        call.enqueue(new Callback<ReadingWordsTestFeedback>() {
            @Override
            public void onResponse(Call<ReadingWordsTestFeedback> call, Response<ReadingWordsTestFeedback> response) {
                // A missing body ends silently. Only code "0" triggers a reload, and no failure is
                // reported.
                if (response.body() == null) {
                    return;
                }
                String code = response.body().getCode();
                if (code.equals("0")) {
                    if (onReloadDataListener != null) {
                        onReloadDataListener.reloadData();
                    }
                }
            }

            @Override
            public void onFailure(Call<ReadingWordsTestFeedback> call, Throwable t) {

            }
        });
    }


    /**
     * Set by the owner to refetch data after the session changes. It is optional, and every call
     * site checks it for null.
     */
    public interface OnReloadDataListener {
        void reloadData();
    }

}
