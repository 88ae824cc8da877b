/*
 * Sets up process-wide services once at application start: the WeChat API handle, registered under
 * the app id and kept in mIwapi, the image loader with default settings, and the user centre, so
 * later screens can use UserCenter.getInstance() and SATApplication.mIwapi.
 */
package com.zenrito.satxbs;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenrito.satxbs.db.UserCenter;

public class SATApplication extends Application {
    private static final String APP_ID = "YOUR_WX_APP_ID";
    /**
     * WeChat entry point shared by WXEntryActivity.
     */
    public static IWXAPI mIwapi;

    @Override
    public void onCreate() {
        super.onCreate();
        mIwapi = WXAPIFactory.createWXAPI(this, APP_ID);
        mIwapi.registerApp(APP_ID);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // UserCenter.getInstance() relies on the centre created here with a context.
        UserCenter.getUserCenter(this);
    }
}
