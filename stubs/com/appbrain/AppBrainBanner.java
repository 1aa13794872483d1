// Stand-in for the AppBrain banner: a plain empty view, since no ad network is reached here.
package com.appbrain;

import android.content.Context;
import android.view.View;

public class AppBrainBanner extends View {

    public AppBrainBanner(Context context) {
        super(context);
    }
}
