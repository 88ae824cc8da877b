// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelmsg.SendAuth (not served by any registry):
// the sign-in request and WeChat's answer with the code that the app exchanges for a token.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    /** The command type of a sign-in answer. */
    public static final int TYPE = 1;

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    /**
     * No state, lang or country fields; WeChat's answer echoes the request's state.
     */
    public static class Resp extends BaseResp {
        private static final String KEY_CODE = "_wxapi_sendauth_resp_token";

        /** The one-time code that the app exchanges for an access token. */
        public String code;

        public Resp() {
        }

        /** Reads an answer back from the extras that toBundle wrote. */
        public Resp(Bundle bundle) {
            fromBundle(bundle);
        }

        @Override
        public int getType() {
            return TYPE;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString(KEY_CODE, code);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            code = bundle.getString(KEY_CODE);
        }
    }
}
