package com.branetia.pip.camera.effects.views;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

public class HomeTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        onPreTransform(page, position);
        onTransform(page, position);
        onPostTransform(page, position);
    }

    /**
     * When true, pages whose position offset is at or beyond negative one or
     * one are made fully transparent and the page is disabled. Otherwise the
     * page is enabled. Override this method for custom behavior.
     */
    protected boolean hideOffscreenPages() {
        return true;
    }

    protected void onPreTransform(View page, float position) {
        final float width = page.getWidth();

        ViewCompat.setRotationX(page, 0);
        ViewCompat.setRotationY(page, 0);
        ViewCompat.setRotation(page, 0);
        ViewCompat.setScaleX(page, 1);
        ViewCompat.setScaleY(page, 1);
        ViewCompat.setPivotX(page, 0);
        ViewCompat.setPivotY(page, 0);
        ViewCompat.setTranslationY(page, 0);
        // Since isPagingEnabled() returns false, the offset of -width * position cancels the
        // pager's own horizontal shift, so every page is drawn at the same place.
        ViewCompat.setTranslationX(page, isPagingEnabled() ? 0f : -width * position);

        if (hideOffscreenPages()) {
            // A page at exactly -1 or 1 is already fully transparent; only pages strictly between
            // them stay visible.
            ViewCompat.setAlpha(page, position <= -1f || position >= 1f ? 0f : 1f);
            page.setEnabled(false);
        } else {
            page.setEnabled(true);
        }
    }

    protected void onTransform(View page, float position) {
		// Pages outside [-1, 1] keep the reset values from onPreTransform.
		if (position < -1 || position > 1) {
			return;
		}

		final float height = page.getHeight();
		// The result is clamped to at least MIN_SCALE. Example: position 0.5 gives max(0.5, 0.85)
		// = 0.85, and position 0 gives 1.
		final float scaleFactor = max(1 - Math.abs(position), MIN_SCALE);
		final float scale = (1 - scaleFactor);

		// Center vertically
		final float vertMargin = height * scale / 2;

		// Center horizontally
		final float horzMargin = page.getWidth() * scale / 2;

		ViewCompat.setPivotY(page, height * 0.5f);

		if (position < 0) {
			// Left and right pages are shifted in opposite directions, toward the centre, by the
			// same amount.
			ViewCompat.setTranslationX(page, horzMargin - vertMargin / 2);
		} else {
			ViewCompat.setTranslationX(page, -horzMargin + vertMargin / 2);
		}

		// Scale the page down
		ViewCompat.setScaleX(page, scaleFactor);
		ViewCompat.setScaleY(page, scaleFactor);

		// Fade the page
		ViewCompat.setAlpha(page, (MIN_ALPHA + (scaleFactor - MIN_SCALE)
				/ (1 - MIN_SCALE) * (1 - MIN_ALPHA)));
    }

    protected void onPostTransform(View page, float position) {
    }

    public boolean isPagingEnabled() {
        return false;
    }

    // Returns the larger of the two values
    protected static final float max(float val, float min) {
        return val < min ? min : val;
    }
}
