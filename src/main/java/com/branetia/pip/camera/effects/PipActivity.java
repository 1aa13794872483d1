/*
 * Composes a picture-in-picture image from the Uri the activity is started with, then saves it.
 * onCreate decodes the photo on a worker thread, sampled to about the screen's width, and on the
 * UI thread shows the frame row and calls showPip. showPip stacks three layers: a blurred,
 * recoloured copy of the photo, a sharp copy cut to the frame's window by its mask, and the frame
 * itself. Tapping a frame or effect cell changes the shared frame or effect index and redraws.
 * onSave draws the whole drawing layout to a JPEG and returns its file Uri.
 */
package com.branetia.pip.camera.effects;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.branetia.pip.camera.effects.common.ImageUtils;
import com.branetia.pip.camera.effects.common.Utils;
import com.branetia.pip.camera.effects.effects.EffectList;
import com.branetia.pip.camera.effects.sticker.BgItemView;
import com.branetia.pip.camera.effects.sticker.StickerBar;
import com.branetia.pip.camera.effects.sticker.StickerConst;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The PIP editor: the chosen frame over the photo, the photo sharp in the frame's window and
 * blurred behind it, recoloured by the chosen effect, with stickers on top. Save writes it all as
 * a JPEG and returns its Uri.
 */
public class PipActivity extends AppCompatActivity implements StickerBar.IOnStickerEvent {
    // Each frame is frames/frame_<i>.png, transparent in its window, with frames/mask_<i>.png
    // opaque just there.
    private static final int FRAME_COUNT = 3;

    private RelativeLayout drawingLayout;
    private ImageView imagePip;
    private LinearLayout listItems;
    private FrameLayout stickerContainer;
    private Bitmap photo;
    /**
     * Indexes into the frame assets and into EffectList.effects; both start at the first entry.
     */
    private int frame = 0;
    private int effect = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pip);
        drawingLayout = findViewById(R.id.drawing_layout);
        // The drawing area is made as tall as the screen is wide.
        drawingLayout.getLayoutParams().height = MainApplication.screenWidth;
        imagePip = findViewById(R.id.image_pip);
        listItems = findViewById(R.id.list_items);
        stickerContainer = findViewById(R.id.sticker_container);
        final Uri uri = getIntent().getData();
        new Thread() {
            @Override
            public void run() {
                int size = MainApplication.screenWidth;
                final Bitmap bitmap = uri == null ? null : ImageUtils.getInstance().loadImage(PipActivity.this, uri, size, size);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The user may have left while the photo was decoding; nothing is shown
                        // then.
                        if (isFinishing()) {
                            return;
                        }
                        if (bitmap == null) {
                            Toast.makeText(PipActivity.this, "Can't open this photo", Toast.LENGTH_LONG).show();
                            finish();
                            return;
                        }
                        photo = bitmap;
                        // The view argument is unused, so passing null opens the frame row before
                        // the first picture is drawn.
                        onFrames(null);
                        showPip();
                    }
                });
            }
        }.start();
    }

    private Bitmap asset(String path) {
        try (InputStream in = getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // A missing or unreadable asset throws, with its path as the message, instead of
            // returning null to the drawing code.
            throw new IllegalStateException(path, e);
        }
    }

    private void showPip() {
        Bitmap frameBitmap = asset("frames/frame_" + frame + ".png");
        Bitmap mask = asset("frames/mask_" + frame + ".png");
        int width = frameBitmap.getWidth();
        int height = frameBitmap.getHeight();
        Bitmap pip = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(pip);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // One paint, carrying the chosen effect's colour matrix, draws both the backdrop and the
        // windowed photo, so the two match.
        paint.setColorFilter(new ColorMatrixColorFilter(EffectList.effects.get(effect).matrix));
        // Drawn small and stretched back, the photo behind the frame is blurred.
        Bitmap small = Bitmap.createScaledBitmap(photo, Math.max(1, photo.getWidth() / 16), Math.max(1, photo.getHeight() / 16), true);
        // Example: a 1080 by 720 photo shrinks to 67 by 45 and is stretched to cover the frame.
        // The max with 1 keeps a photo under 16 pixels from getting a zero size.
        canvas.drawBitmap(small, null, cover(small, new Rect(0, 0, width, height)), paint);

        Bitmap inside = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas insideCanvas = new Canvas(inside);
        // The sharp photo covers only the window's bounds, on its own layer, so the mask can clip
        // it without touching the backdrop.
        insideCanvas.drawBitmap(photo, null, cover(photo, windowOf(mask)), paint);
        Paint maskPaint = new Paint();
        // DST_IN keeps the layer's pixels only where the mask is opaque, scaled by the mask's
        // alpha, so the photo follows the window's shape and not just its bounding box.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        insideCanvas.drawBitmap(mask, 0, 0, maskPaint);
        canvas.drawBitmap(inside, 0, 0, null);
        // The frame goes last, so its opaque parts sit over both photo layers.
        canvas.drawBitmap(frameBitmap, 0, 0, null);
        imagePip.setImageBitmap(pip);
    }

    // The bounds of the mask's opaque part: the frame's window.
    private static Rect windowOf(Bitmap mask) {
        int width = mask.getWidth();
        // Reads every pixel and grows the rect by each one whose alpha byte is nonzero. Pixel i is
        // at x = i % width, y = i / width, so with width 100, index 250 is (50, 2). An empty
        // Rect's union takes the first pixel's bounds, and an all-clear mask leaves the rect
        // empty.
        int[] pixels = new int[width * mask.getHeight()];
        mask.getPixels(pixels, 0, width, 0, 0, width, mask.getHeight());
        Rect window = new Rect();
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] >>> 24) != 0) {
                window.union(i % width, i / width, i % width + 1, i / width + 1);
            }
        }
        return window;
    }

    // Where the bitmap goes to cover the target, centred and keeping its shape.
    private static RectF cover(Bitmap bitmap, Rect target) {
        // The larger ratio makes the bitmap at least as big as the target both ways. Example: 400
        // by 300 into 200 by 200 gives 0.667, so the bitmap is drawn 267 by 200, with about 33
        // pixels past each side.
        float scale = Math.max((float) target.width() / bitmap.getWidth(), (float) target.height() / bitmap.getHeight());
        float width = bitmap.getWidth() * scale;
        float height = bitmap.getHeight() * scale;
        return new RectF(target.centerX() - width / 2, target.centerY() - height / 2, target.centerX() + width / 2, target.centerY() + height / 2);
    }

    public void onFrames(View v) {
        fillItems(FRAME_COUNT, true);
    }

    public void onEffects(View v) {
        fillItems(EffectList.effects.size(), false);
    }

    // Fills the row with frame or effect cells; a tap chooses one and redraws the picture.
    private void fillItems(int count, final boolean frames) {
        listItems.removeAllViews();
        // Cells are square, a tenth of the screen's height.
        int size = MainApplication.screenHeight / 10;
        for (int i = 0; i < count; i++) {
            BgItemView item = new BgItemView(this);
            if (frames) {
                item.setData("frames/frame_" + i + ".png", "Frame " + (i + 1));
            } else {
                // Every effect cell shows the same sample drawable; only the effect's name tells
                // them apart.
                item.setData(R.drawable.image_1, EffectList.effects.get(i).name);
            }
            item.setSelected(i == (frames ? frame : effect));
            // The tag carries the cell's index for the click handler below.
            item.setTag(i);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (frames) {
                        frame = (int) v.getTag();
                    } else {
                        effect = (int) v.getTag();
                    }
                    // Only the tapped cell stays selected; the others in the row are cleared.
                    for (int j = 0; j < listItems.getChildCount(); j++) {
                        listItems.getChildAt(j).setSelected(listItems.getChildAt(j) == v);
                    }
                    showPip();
                }
            });
            listItems.addView(item, new LinearLayout.LayoutParams(size, size));
        }
    }

    public void onStickers(View v) {
        // Hands the drawing layout to StickerConst through its static field, then replaces any
        // earlier bar in the container with a new one and shows it.
        StickerConst.drawingLayout = drawingLayout;
        StickerBar bar = StickerBar.init(this);
        bar.setOnStickerEvent(this);
        stickerContainer.removeAllViews();
        stickerContainer.addView(bar);
        stickerContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStickerBackOnClick() {
        stickerContainer.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // While the sticker bar is showing, back goes to the bar rather than leaving the editor.
        if (stickerContainer.getVisibility() == View.VISIBLE && StickerBar.getInstance() != null) {
            StickerBar.getInstance().onBack();
        } else {
            super.onBackPressed();
        }
    }

    public void onSave(View v) {
        // Before the photo has loaded there is nothing to save.
        if (photo == null) {
            return;
        }
        StickerConst.invalidateStickers();
        // The layout is drawn at its on-screen size, with the composed picture and whatever sits
        // on it.
        Bitmap picture = Bitmap.createBitmap(drawingLayout.getWidth(), drawingLayout.getHeight(), Bitmap.Config.ARGB_8888);
        drawingLayout.draw(new Canvas(picture));
        // The file is named by the current time in milliseconds, so each save gets a new file in
        // the saved-photos folder.
        File file = new File(Utils.getPhotoFolder(), "PIP_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            // If the write fails, the editor stays open and no result is set.
            Toast.makeText(this, "Can't save the photo", Toast.LENGTH_LONG).show();
            return;
        }
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        finish();
    }
}
