/*
 * Keeps a zoom factor and a focus point, and fitMatrix turns them into the image matrix. Pinching
 * changes the zoom, dragging moves the focus, and a resize refits. After each fit the focus is
 * read back from the clamped position, so it stays within what the picture can show.
 */
package com.branetia.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that fits its picture and lets the user pinch to zoom it (one to four times) and
 * drag to pan it. The scroll position is the picture's point, as fractions of its width and
 * height, that stands at the view's centre.
 */
public class TouchImageView extends AppCompatImageView {
    private static final float MAX_ZOOM = 4f;

    private final Matrix matrix = new Matrix();
    private float zoom = 1f;
    private float focusX = 0.5f;
    private float focusY = 0.5f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private GestureDetector.OnDoubleTapListener doubleTapListener;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Each scale step multiplies the current zoom; setZoom clamps the result to
                // between 1 and 4.
                setZoom(zoom * detector.getScaleFactor());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                float scale = contentScale();
                // The drag distance in pixels, divided by the picture's drawn size, is the focus's
                // change as a fraction. A finger moving left gives a positive distance, so the
                // focus moves right.
                setScrollPosition(focusX + distanceX / (getDrawable().getIntrinsicWidth() * scale),
                        focusY + distanceY / (getDrawable().getIntrinsicHeight() * scale));
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return doubleTapListener != null && doubleTapListener.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return doubleTapListener != null && doubleTapListener.onDoubleTap(e);
            }
        });
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        this.doubleTapListener = listener;
    }

    public void setZoom(float zoom) {
        this.zoom = Math.max(1f, Math.min(MAX_ZOOM, zoom));
        fitMatrix();
    }

    public void setScrollPosition(float focusX, float focusY) {
        this.focusX = focusX;
        this.focusY = focusY;
        fitMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitMatrix();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event; the gesture detector sees them only when a drawable
        // exists and no pinch is running, so a pinch is not also read as a drag.
        scaleDetector.onTouchEvent(event);
        if (getDrawable() != null && !scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Returning true keeps the whole touch stream coming to this view.
        return true;
    }

    private float contentScale() {
        Drawable d = getDrawable();
        // The fit scale times the zoom. Example: a 2000 by 1000 picture in a 1000 by 800 view fits
        // at 0.5, so zoom 2 draws it at 1.0.
        return zoom * Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
    }

    /**
     * Scales the picture to fit times the zoom, puts the focus at the centre, and keeps the picture
     * over the view: a side smaller than the view is centred, a larger one leaves no gap.
     */
    private void fitMatrix() {
        Drawable d = getDrawable();
        // There is nothing to fit before layout, without a drawable, or with a drawable that has
        // no intrinsic width.
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
            return;
        }
        float scale = contentScale();
        float width = d.getIntrinsicWidth() * scale;
        float height = d.getIntrinsicHeight() * scale;
        float tx = keepOver(getWidth() / 2f - focusX * width, getWidth(), width);
        float ty = keepOver(getHeight() / 2f - focusY * height, getHeight(), height);
        // Example: in that 1000-wide view at scale 1, focusX 0.9 asks for an offset of -1300. The
        // offset is held at -1000, so focusX becomes 0.75.
        focusX = (getWidth() / 2f - tx) / width;
        focusY = (getHeight() / 2f - ty) / height;
        matrix.setScale(scale, scale);
        matrix.postTranslate(tx, ty);
        setImageMatrix(matrix);
    }

    private static float keepOver(float offset, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            // A side smaller than the view is centred, so 600 in 1000 starts at 200; a larger side
            // is clamped between the view size minus the content size, and zero.
            return (viewSize - contentSize) / 2;
        }
        return Math.min(0, Math.max(viewSize - contentSize, offset));
    }
}
