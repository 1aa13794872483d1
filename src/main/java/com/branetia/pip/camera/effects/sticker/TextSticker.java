/*
 * A sticker image in StickerConst.drawingLayout that can be moved, scaled, rotated and deleted.
 * The constructor loads an asset bitmap, sizes the view so the image's longer side fits the screen
 * width plus padding, centres it and starts it at half scale. onDraw paints the image inset by the
 * padding at stickerAlpha. While active it also draws a frame, a delete button at top-left and a
 * rotate-and-zoom control at bottom-right. onTouchEvent picks a mode from where the press lands,
 * then changes View translation, scale and rotation. Activating a sticker deactivates the others
 * and brings it to front.
 */
package com.branetia.pip.camera.effects.sticker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.branetia.pip.camera.effects.MainApplication;
import com.branetia.pip.camera.effects.R;

import java.io.IOException;
import java.io.InputStream;

public class TextSticker extends RelativeLayout implements View.OnTouchListener {

    private Bitmap stickerBitmap;//Bitmap of the sticker image.
    private Bitmap controlBitmap;//Bitmap of the rotate and zoom control.
    private Bitmap deleteBitmap;//Bitmap delete sticker
    private float stickerAlpha = 1.0f;//Alpha of sticker.
    private boolean isResponse = true;//Can we response the touch event.
    private boolean active = true;//Sticker is selected.

    public int stickerWidth;
    public int stickerHeight;
    /**
     * Inset around the image, 25 px per 480 px of screen width: 1080 gives 1080*25/480 = 56 after
     * integer division.
     */
    private int padding = MainApplication.screenWidth * 25 / 480;
    /**
     * On-screen size of each control button, 50 px per 480 px of width but at most 100: 1080 gives
     * min(100, 112) = 100.
     */
    private int controlSize = Math.min(100 , MainApplication.screenWidth * 50 / 480);

    private int touchMode = 0;//0: move; 1: rotate and zoom; 2: delete.
    private float downX = 0.0f;//Pointer vector x when touch down.
    private float downY = 0.0f;//Pointer vector y when touch down.
    private float posX = 0.0f;//Position x of sticker when touch down.
    private float posY = 0.0f;//Position y of sticker when touch down.
    /**
     * Current scale, kept equal to scaleX and scaleY. Control sizes are divided by it so the
     * buttons keep controlSize on screen.
     */
    private float factor = 1.0f;


    public TextSticker(Context context, String path) {
        super(context);
        try (InputStream in = context.getAssets().open(path)) {
            stickerBitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            stickerBitmap = null;
            e.printStackTrace();
        }
        controlBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image_control_button);
        deleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image_delete_button);
        float stickerImageWidth = stickerBitmap.getWidth();
        float stickerImageHeight = stickerBitmap.getHeight();
        // ratio fits the image's longer side to the screen width. With width 480 and a 200x100
        // image, ratio is min(2.4, 4.8) = 2.4, so with padding 25 the view is 530x290 before
        // scaling.
        float ratio = Math.min(MainApplication.screenWidth/stickerImageWidth, MainApplication.screenWidth/stickerImageHeight);
        stickerWidth = (int)(stickerImageWidth * ratio) + 2*padding;
        stickerHeight = (int)(stickerImageHeight * ratio) + 2*padding;
        LayoutParams params = new LayoutParams(stickerWidth, stickerHeight);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(params);

        // Starts at half scale about the view's centre, so the 530x290 example shows as 265x145.
        factor = 0.5f;

        // RelativeLayout is a ViewGroup, which skips onDraw by default, and this turns drawing on.
        setWillNotDraw(false);

        // Before layout these are 0. ACTION_DOWN reloads posX and posY from getX and getY before
        // any move.
        posX = getLeft();
        posY = getTop();

        setScaleX(factor);
        setScaleY(factor);
        
    }

    //Move the sticker by the pointer delta, rotated by the sticker rotation.
    private void move(float x, float y){
        float dx = x - downX;
        float dy = y - downY;

        // Touch points are in the view's own unscaled, unrotated frame, so the delta is scaled and
        // rotated into parent coordinates. At factor 0.5 and 90 degrees, a local delta of (10, 0)
        // shifts the view by (0, 5).
        dx *= factor;
        dy *= factor;

        float deltaX = dx * (float)Math.cos(getRotation() * Math.PI / 180) - dy * (float)Math.sin(getRotation() * Math.PI / 180);
        float deltaY = dx * (float)Math.sin(getRotation() * Math.PI / 180) + dy * (float)Math.cos(getRotation() * Math.PI / 180);

        // downX and downY stay fixed while the pointer moves, so each call adds the offset between
        // the current local point and the press point. As the view follows the finger, that offset
        // shrinks toward zero.
        posX += deltaX;
        posY += deltaY;

        setX(posX);
        setY(posY);
    }

    public boolean isActive() {
        return active;
    }

    private void refresh()
    {
        // Shrinks the stored size by the smaller actual-to-stored ratio, keeping its aspect.
        // Stored 530x290 laid out at 500x290 gives r of about 0.943 and about 500x273. The new
        // params carry no CENTER_IN_PARENT rule.
        float wr = ((float)getWidth())/stickerWidth;
        float hr = ((float)getHeight())/stickerHeight;
        float r = Math.min(wr, hr);
        stickerWidth *= r;
        stickerHeight *= r;
        LayoutParams params = new LayoutParams(stickerWidth, stickerHeight);
        setLayoutParams(params);
    }

    //Scale and rotate the sticker while dragging the control button.
    private void scaleAndRotate(float x, float y) {
        // Centre in local coordinates, from integer halves of the stored size.
        float centerX = stickerWidth/2;
        float centerY = stickerHeight/2;
        float l_old = (float)Math.sqrt((downX - centerX)*(downX - centerX) + (downY - centerY)*(downY - centerY));
        float l_new = (float)Math.sqrt((x - centerX)*(x - centerX) + (y - centerY)*(y - centerY));

        // A press exactly at the centre gives l_old of 0. Then scale and rotation are left
        // unchanged rather than dividing by zero.
        if (0 != l_old) {
            // Scale grows with the ratio of distances from the centre. Pressed 100 px out and now
            // 120 px out at scale 0.5 gives 0.6, and the result is clamped to 0.01..1.1.
            factor = l_new * getScaleX() / l_old;
            factor = Math.max(factor, 0.01f);
            factor = Math.min(1.1f, factor);
            setScaleX(factor);
            setScaleY(factor);

            // The angles are taken around the center, which the view rotates about.
            double alpha = Math.atan2(y - centerY, x - centerX);
            double beta = Math.atan2(downY - centerY, downX - centerX);
            // Adds the turn between press and pointer in degrees. Going from 0 to 90 degrees
            // around the centre adds 90.
            setRotation((float)(getRotation() + (alpha - beta) * 180 / Math.PI ));

            invalidate();
        }

    }

    //Get alpha of sticker
    public float getStickerAlpha()
    {
        return stickerAlpha;
    }

    //Get sticker bitmap
    public Bitmap getStickerBitmap() {
        // Renders only the image at stickerAlpha into a new ARGB_8888 bitmap of the unscaled view
        // size, without frame or buttons. If the layout no longer matches the stored size, it
        // calls refresh and returns null.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAlpha((int)(255.0f * stickerAlpha));
        float width = getWidth();
        float height = getHeight();
        float wr = width/stickerWidth;
        float hr = height/stickerHeight;
        if (wr != hr) {
            refresh();
            return null;
        }

        if (null != stickerBitmap)
        {
            canvas.drawBitmap(stickerBitmap, new Rect(0, 0, stickerBitmap.getWidth(), stickerBitmap.getHeight()), new RectF(padding, padding, width - padding, height - padding), paint);
        }
        return bitmap;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        // stickerAlpha in 0..1 becomes a paint alpha in 0..255: 0.5 gives 127.
        paint.setAlpha((int)(255.0f * stickerAlpha));
        float width = getWidth();
        float height = getHeight();
        float wr = width/stickerWidth;
        float hr = height/stickerHeight;
        // When the laid-out size is not a uniform multiple of the stored size, refresh requests a
        // new layout and this frame draws nothing.
        if (wr != hr) {
            refresh();
            return;
        }

        if (null != stickerBitmap)
        {
            canvas.drawBitmap(stickerBitmap, new Rect(0, 0, stickerBitmap.getWidth(), stickerBitmap.getHeight()), new RectF(padding, padding, width - padding, height - padding), paint);
        }

        // The frame and buttons are drawn opaque whatever the sticker's alpha.
        paint.setAlpha(255);
        if (active) {
            paint.setColor(0xFF4C4C4C);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2.0f);
            RectF rect = new RectF(padding, padding , width - padding, height - padding);
            canvas.drawRoundRect(rect, 5, 5, paint);
            // Buttons are drawn controlSize/factor wide so that scaling leaves them controlSize on
            // screen: 50 at factor 0.5 gives 100 local px. Their corners match the hit tests in
            // onTouchEvent.
            canvas.drawBitmap(controlBitmap, new Rect(0, 0, controlBitmap.getWidth(), controlBitmap.getHeight()), new RectF(width - controlSize/factor, height - controlSize/factor, width, height), paint);
            canvas.drawBitmap(deleteBitmap, new Rect(0, 0, deleteBitmap.getWidth(), deleteBitmap.getHeight()), new RectF(0, 0, controlSize/factor, controlSize/factor), paint);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return super.onTouchEvent(event);
    }

    //When touch down, set the sticker to active and remember the pointer and sticker position.
    //Touch down continues into the touch up handling, so a press on the delete button removes the sticker.
    //Calculate new pos of sticker by pointer vector and old pos of sticker.
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning false lets the touch pass to views below.
        if(!isResponse){
            return false;
        }

        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_2_DOWN:
            {
                StickerConst.invalidateStickers();
                // A top-left square of controlSize/factor is the delete zone and a bottom-right
                // square is the control zone. Anywhere else moves the sticker. With 100 and factor
                // 0.5, each zone is 200 local px square.
                if (event.getX() < controlSize/factor && event.getY() < controlSize/factor) {
                    touchMode = 2;
                } else if (event.getX() > getWidth() - controlSize/factor && event.getY() > getHeight() - controlSize/factor) {
                    touchMode = 1;
                } else {
                    touchMode = 0;
                }

                posX = getX();
                posY = getY();
                downX = x;
                downY = y;


                // The call on 667 cleared active on every sticker in drawingLayout, this one
                // included, so the open bar is moved to this sticker's alpha before it is
                // reactivated.
                if(!active){
                    if (StickerBar.getInstance() != null){
                        StickerBar.getInstance().setAlphaProgress(stickerAlpha);
                    }
                }

                setActive(true);
            }
            // falls through

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_2_UP:
            {
                // On the pass from the press, x and y equal downX and downY, so move adds zero and
                // scaleAndRotate keeps scale and angle.
                if (touchMode == 0) {
                    move(x, y);
                } else if (touchMode == 1) {
                    scaleAndRotate(x, y);
                } else if (touchMode == 2) {
                    // On release, the sticker is removed only when the pointer is still inside the
                    // delete zone.
                    if (event.getX() < controlSize/factor && event.getY() < controlSize/factor) {
                        StickerConst.drawingLayout.removeView(this);
                    }
                }
            }
                break;

            case MotionEvent.ACTION_MOVE:
            {
                // The delete mode ignores moves.
                if (touchMode == 0) {
                    move(x, y);
                } else if (touchMode == 1) {
                    scaleAndRotate(x, y);
                }
            }
            break;

            default:
                break;
        }
        // Returning true claims the gesture, so this view receives the following MOVE and UP
        // events.
        return true;
    }

    public void setActive(boolean active) {
        this.active = active;
        if (this.active) {
            // bringChildToFront puts this view last in drawingLayout, so it draws over the others
            // and is hit-tested first.
            StickerConst.drawingLayout.bringChildToFront(this);
        }
        invalidate(new Rect(0, 0, getWidth(), getHeight()));
    }

    //Set alpha of sticker
    @Override
    public void setAlpha(float alpha) {
        // Does not call super, so the view's own alpha is unchanged. The value is applied only
        // through the Paint in onDraw and getStickerBitmap.
        this.stickerAlpha = alpha;
        invalidate(new Rect(0, 0, getWidth(), getHeight()));
    }

    public void setIsResponse(boolean isResponse) {
        this.isResponse = isResponse;
        // Turning responses off also deselects the sticker, hiding its frame and buttons.
        if(!this.isResponse){
            setActive(false);
        }
    }
}
