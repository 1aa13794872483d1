/*
 * Caches app-wide values at process start: the application context, screen size in pixels, a
 * tablet flag and a grid cell width. It also initialises EffectList and ProgressImageLoader. Other
 * classes read these static fields, so they hold their defaults until onCreate runs.
 */
package com.branetia.pip.camera.effects;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.branetia.pip.camera.effects.effects.EffectList;
import com.branetia.pip.camera.effects.loader.ProgressImageLoader;

public class MainApplication extends Application {
    public static Context _appContext;
    public static int screenWidth = 480;
    public static int screenHeight = 800;
    public static int cellWidth = 200;
    public static boolean isTablet;

    @Override
    public void onCreate() {
        super.onCreate();
        _appContext = getApplicationContext();
        EffectList.init();
        ProgressImageLoader.init(_appContext);
        // Large and extra-large screen layouts count as tablets and get four cells per row instead
        // of three. For example, a 1080 px wide phone gives cellWidth 360.
        isTablet = (_appContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        dm = _appContext.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        if (isTablet) {
            cellWidth = (int) (screenWidth / 4f);
        } else cellWidth = (int) (screenWidth / 3f);
    }

    private static DisplayMetrics dm;

    /**
     * Falls back to a fixed factor of 2 before onCreate has stored the context, and to the raw dp
     * value if the conversion throws.
     */
    public static float dpToPx(float dp) {
        if (_appContext == null) {
            return dp * 2f;
        }
        if (dm == null) {
            dm = _appContext.getResources().getDisplayMetrics();
        }
        try {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, dm);
        } catch (Exception e) {
            return dp;
        }
    }

}
