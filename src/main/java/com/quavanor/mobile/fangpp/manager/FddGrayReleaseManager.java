/*
 * Adapts the inherited gray-release logic to this app by supplying its fixed host, a fixed numeric
 * argument, the product key "fangpp" and the current version code, and keeps one shared instance
 * per application context. getInstance_2 returns the same object as getInstance_3, typed as the
 * base class.
 */
package com.quavanor.mobile.fangpp.manager;

import android.content.Context;

import com.quavanor.mobile.manager.gray.GrayReleaseManager;
import com.quavanor.mobile.util.AndroidUtils;

public class FddGrayReleaseManager extends GrayReleaseManager {

    public static FddGrayReleaseManager instance_;

    public static GrayReleaseManager getInstance_2(Context context) {
        return FddGrayReleaseManager.getInstance_3(context);
    }

    public static FddGrayReleaseManager getInstance_3(Context context) {
        Context applicationContext = context.getApplicationContext();
        // The comparison is by reference, so only a different application context object replaces
        // the shared instance.
        if (instance_ == null || instance_.context != applicationContext) {
            instance_ = new FddGrayReleaseManager(applicationContext);
        }
        return instance_;
    }

    private FddGrayReleaseManager(Context context) {
        super(context);
    }

    public void initGray() {
        initGray("fangpp.mobile.quavanor.com", 20416);
    }

    public void requestIpAndCache(){
        debug("requestIpAndCache");
        requestIpAndCache("fangpp", String.valueOf(AndroidUtils.getCurrentAppVersionCode(context)));
    }

}
