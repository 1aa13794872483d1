// Stand-in for the StartApp ad SDK's splash settings: no ad network is reached here, so no splash
// ever shows and its settings are not kept.
package com.startapp.android.publish.ads.splash;

public class SplashConfig {

    public enum Theme { GLOOMY }

    public static SplashConfig getDefaultSplashConfig() {
        return new SplashConfig();
    }

    public SplashConfig setTheme(Theme theme) {
        return this;
    }
}
