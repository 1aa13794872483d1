/*
 * Hosts one ad banner in a FrameLayout: on API 15 and up outside edit mode it builds an Appnext
 * BannerView once and requests an ad each time the view is attached to a window; otherwise it
 * shows an AppBrain banner. It also offers a static helper that turns a File into a Uri.
 */
package com.branetia.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.core.content.FileProvider;

import com.appbrain.AppBrainBanner;
import com.appnext.banners.BannerAdRequest;
import com.appnext.banners.BannerSize;
import com.appnext.banners.BannerView;

import java.io.File;

public class AdsBanner extends FrameLayout {

	private BannerView banner;

	/**
	 * On API 23 and up returns a content URI through FileProvider with the fixed authority; on
	 * older versions returns a plain file URI.
	 */
	public static Uri fromFile(Context context, File file) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return FileProvider.getUriForFile(context, "com.branetia.pip.camera.effects.fileprovider", file);
		} else {
			return Uri.fromFile(file);
		}
	}

	@SuppressLint("NewApi")
	public AdsBanner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public AdsBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AdsBanner(Context context) {
		super(context);
		init();
	}

	private void loadNextAd(String pid) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			return;

		if (banner != null) {
			banner.loadAd(new BannerAdRequest());
		}
	}

	/**
	 * Layout previews and devices below API 15 use the AppBrain banner.
	 */
	private void init() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && !isInEditMode()) {
			initAppnext();
		} else {
			initAppBrain();
		}
	}

	private void initAppBrain() {
		removeAllViews();
		AppBrainBanner ab = new AppBrainBanner(getContext());
		addView(ab);
		setClickable(false);
	}

	private void initAppnext() {
		// The null check stops repeated calls from creating a second BannerView.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH || banner != null)
			return;

		banner = new BannerView(getContext());
		banner.setPlacementId("YOUR_APPNEXT_PLACEMENT_ID");
		banner.setBannerSize(BannerSize.BANNER);
		// set the correct ad-size

		removeAllViews();
		addView(banner);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Runs on every attach, so re-attaching requests a new ad; in the AppBrain branch banner
		// stays null and loadNextAd does nothing.
		if (!isInEditMode()) {
			loadNextAd("YOUR_APPNEXT_PLACEMENT_ID");
		}
	}

}
