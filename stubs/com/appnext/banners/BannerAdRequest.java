// Stand-in for the Appnext banner request: it carries nothing, since no ad is fetched here.
package com.appnext.banners;

public class BannerAdRequest {
}
