// Stand-in for the Appnext banner: a plain empty view, since no ad network is reached here.
package com.appnext.banners;

import android.content.Context;
import android.view.View;

public class BannerView extends View {

    public BannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
    }

    public void setBannerSize(BannerSize bannerSize) {
    }

    public void loadAd(BannerAdRequest request) {
    }
}
