// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseResp (not served by any registry):
// WeChat's answer to a request, carried in the extras of the intent that WeChat starts.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/**
 * Transaction and openId are not carried, unlike the SDK's.
 */
public abstract class BaseResp {
    /** The extra holding getType(); an intent without it carries no answer. */
    public static final String KEY_COMMAND_TYPE = "_wxapi_command_type";
    private static final String KEY_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String KEY_ERR_STR = "_wxapi_baseresp_errstr";

    /** 0 when WeChat granted the request. */
    public int errCode;
    public String errStr;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_COMMAND_TYPE, getType());
        bundle.putInt(KEY_ERR_CODE, errCode);
        bundle.putString(KEY_ERR_STR, errStr);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt(KEY_ERR_CODE);
        errStr = bundle.getString(KEY_ERR_STR);
    }
}
