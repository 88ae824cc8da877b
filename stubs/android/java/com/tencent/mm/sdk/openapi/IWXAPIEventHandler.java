// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPIEventHandler (not served by any
// registry): what IWXAPI.handleIntent reports to.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    /** A request that WeChat sends to the app; this stand-in never sends one. */
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
