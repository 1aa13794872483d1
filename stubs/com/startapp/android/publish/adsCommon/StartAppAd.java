// Stand-in for the StartApp ad SDK's interstitial and splash ads: no ad network is reached here, so
// no ad is ever loaded or shown; each request is only logged.
package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.startapp.android.publish.ads.splash.SplashConfig;

public class StartAppAd {

    public static final String TAG = "StartAppAd";

    public StartAppAd(Context context) {
    }

    public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config) {
        Log.i(TAG, "stand-in: no splash shown");
    }

    public void loadAd() {
        Log.i(TAG, "stand-in: no ad loaded");
    }

    public boolean showAd() {
        Log.i(TAG, "stand-in: no ad shown");
        return false;
    }
}
