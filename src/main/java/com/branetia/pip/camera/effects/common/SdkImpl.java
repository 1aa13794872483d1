package com.branetia.pip.camera.effects.common;

import android.app.Activity;

import com.startapp.android.publish.adsCommon.StartAppAd;

/**
 * The app's one door to the ad SDK: the home screen sets it up, and the screens ask it for an ad
 * at their breaks.
 */
public class SdkImpl {
    private static StartAppAd startAppAd;

    public static void init(Activity activity) {
        startAppAd = new StartAppAd(activity);
        startAppAd.loadAd();
    }

    public static void onSurprise() {
        if (startAppAd != null) {
            startAppAd.showAd();
        }
    }

    public static void showRandomApps() {
        if (startAppAd != null) {
            startAppAd.showAd();
        }
    }

    public static void destroy() {
        startAppAd = null;
    }
}
