// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI (not served by any registry):
// the app's link to WeChat; WXAPIFactory makes one.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Far fewer methods than the SDK's.
 */
public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    /** Hands the request to WeChat; false when it was not sent. */
    boolean sendReq(BaseReq req);

    /** Reports WeChat's answer in the intent to the handler; false when the intent holds none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
