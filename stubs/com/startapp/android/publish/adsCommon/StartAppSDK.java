// Stand-in for the StartApp ad SDK's entry point: there is no ad network here, so init only notes
// the app id.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.util.Log;

public class StartAppSDK {

    public static void init(Context context, String appId, boolean returnAds) {
        Log.i(StartAppAd.TAG, "stand-in init for " + appId);
    }
}
