// Stand-in for the Appnext banner sizes.
package com.appnext.banners;

public enum BannerSize { BANNER }
