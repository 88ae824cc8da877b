// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (not served by any
// registry): its IWXAPI plays WeChat itself, which is always there and grants every sign-in.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.UUID;

public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApi(context);
    }

    private static class WXApi implements IWXAPI {
        private final Context mContext;
        private boolean mRegistered;

        WXApi(Context context) {
            mContext = context;
        }

        @Override
        public boolean registerApp(String appId) {
            mRegistered = true;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            // Always true in this stub, unlike the WeChat SDK, which reports whether the WeChat
            // app is installed on the device.
            return true;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            // Always true in this stub, unlike the WeChat SDK, which checks that the installed
            // WeChat is new enough for the API.
            return true;
        }

        /** Answers a sign-in as WeChat does: it starts the app's wxapi.WXEntryActivity with the answer. */
        @Override
        public boolean sendReq(BaseReq req) {
            if (!mRegistered || !(req instanceof SendAuth.Req)) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = 0;
            resp.code = UUID.randomUUID().toString().replace("-", "");
            Bundle extras = new Bundle();
            resp.toBundle(extras);

            String packageName = mContext.getPackageName();
            Intent intent = new Intent().setClassName(packageName, packageName + ".wxapi.WXEntryActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (!(mContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtras(extras);
            mContext.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent.getExtras();
            if (extras == null || extras.getInt(BaseResp.KEY_COMMAND_TYPE) != SendAuth.TYPE) {
                return false;
            }
            handler.onResp(new SendAuth.Resp(extras));
            return true;
        }
    }
}
