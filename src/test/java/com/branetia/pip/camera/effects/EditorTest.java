/*
 * Drives the photo editor end to end: each test grants storage, starts the home screen, answers
 * its gallery request with a file URI and starts the editor on the intent the home screen sends
 * next. The picture is checked pixel by pixel, with a colour tolerance, through the bitmap in the
 * picture view while frames, effects, stickers, opacity, saving and an unreadable file are
 * exercised. The home screen and the editor request are kept in fields so the save test can hand
 * the editor's result back to that same home screen.
 */
package com.branetia.pip.camera.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.branetia.pip.camera.effects.sticker.StickerConst;
import com.branetia.pip.camera.effects.sticker.TextSticker;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;

public class EditorTest extends AppTest {
    /**
     * Colour of the test photo; pixels that should show the photo are compared against it.
     */
    private static final int PHOTO = Color.rgb(200, 40, 40);

    /**
     * Set by openEditor and used later to return the editor's result to the same home screen under
     * the original request.
     */
    private MainActivity main;
    private Intent editorRequest;

    /** Picks the file in the gallery: the home screen opens the editor on it. */
    private PipActivity openEditor(File file) throws Exception {
        grantStorage();
        main = startMain(false);
        main.findViewById(R.id.lin_gallery).performClick();
        // The first started activity is the gallery request. Answering it with RESULT_OK and the
        // file's URI makes the home screen start the editor, whose intent is the next one
        // captured.
        shadowOf(main).receiveResult(next(main), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        editorRequest = next(main);
        return start(PipActivity.class, editorRequest);
    }

    private PipActivity openEditor() throws Exception {
        return openEditor(photo(new File(Environment.getExternalStorageDirectory(), "photo.jpg"), PHOTO));
    }

    private static Bitmap pip(PipActivity editor) {
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.image_pip)).getDrawable()).getBitmap();
    }

    /**
     * Compares the blue, green and red bytes (shifts 0, 8 and 16) separately, each within 12, and
     * ignores alpha. JPEG compression moves colours slightly, so exact equality would fail. The
     * failure message is the actual colour in hex.
     */
    private static void assertColor(int expected, int actual) {
        for (int shift = 0; shift <= 16; shift += 8) {
            assertEquals(Integer.toHexString(actual), (expected >> shift) & 0xFF, (actual >> shift) & 0xFF, 12);
        }
    }

    private static void touch(View view, int action, float x, float y) {
        // Events have zero times and no meta state; the point is in the target view's coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void theEditorShowsThePhotoInTheFrame() throws Exception {
        Bitmap pip = pip(openEditor());
        // The first frame: a white band around a square window, 400 px wide.
        assertColor(PHOTO, pip.getPixel(200, 200));
        assertColor(Color.WHITE, pip.getPixel(329, 200));
        assertColor(PHOTO, pip.getPixel(10, 10));
    }

    @Test
    public void anotherFrameAndAnEffectChangeThePicture() throws Exception {
        PipActivity editor = openEditor();
        ViewGroup items = editor.findViewById(R.id.list_items);
        // The first frame starts selected, and the selection moves with the click.
        assertTrue(items.getChildAt(0).isSelected());
        items.getChildAt(1).performClick();
        assertTrue(items.getChildAt(1).isSelected());
        assertFalse(items.getChildAt(0).isSelected());
        // The round window's yellow band.
        assertColor(Color.rgb(0xff, 0xd5, 0x4f), pip(editor).getPixel(329, 200));

        // Effects reuse the same list, and its first item is selected again.
        editor.findViewById(R.id.btn_effects).performClick();
        assertTrue(items.getChildAt(0).isSelected());
        items.getChildAt(1).performClick();
        int mono = pip(editor).getPixel(200, 200);
        // The second effect turns the middle pixel grey: red, green and blue are within 2 of each
        // other, while the frame band keeps its colour.
        assertEquals(Color.red(mono), Color.green(mono), 2);
        assertEquals(Color.green(mono), Color.blue(mono), 2);
        assertColor(Color.rgb(0xff, 0xd5, 0x4f), pip(editor).getPixel(329, 200));
    }

    @Test
    public void stickersAreAddedMovedTurnedScaledFadedAndDeleted() throws Exception {
        PipActivity editor = openEditor();
        ViewGroup drawing = editor.findViewById(R.id.drawing_layout);
        editor.findViewById(R.id.btn_stickers).performClick();
        assertSame(drawing, StickerConst.drawingLayout);
        ViewGroup groups = editor.findViewById(R.id.sticker_group_scroll_container_view);
        ViewGroup stickers = editor.findViewById(R.id.sticker_scroll_container_view);
        // There is one tab per sticker group; the fifth tab opens selected with 67 stickers.
        assertEquals(StickerConst.stickerGroups.length, groups.getChildCount());
        assertTrue(groups.getChildAt(4).isSelected());
        assertEquals(67, stickers.getChildCount());
        stickers.getChildAt(0).performClick();
        groups.getChildAt(1).performClick();
        assertEquals(20, stickers.getChildCount());
        stickers.getChildAt(3).performClick();
        idle();
        // The two stickers sit at children 1 and 2, after one other child, and only the one added
        // last is active.
        assertEquals(3, drawing.getChildCount());
        TextSticker first = (TextSticker) drawing.getChildAt(1);
        TextSticker second = (TextSticker) drawing.getChildAt(2);
        assertFalse(first.isActive());
        assertTrue(second.isActive());

        // Touches reach the stickers through the drawing layout, as a finger's do. Each sticker
        // is 720 px square, shown at half size around the middle of the 720 px picture.
        float x = second.getX();
        touch(drawing, MotionEvent.ACTION_DOWN, 360, 360);
        touch(drawing, MotionEvent.ACTION_MOVE, 380, 370);
        touch(drawing, MotionEvent.ACTION_MOVE, 400, 380);
        touch(drawing, MotionEvent.ACTION_UP, 400, 380);
        // A drag from (360, 360) to (400, 380) moves the active sticker 40 px to the right.
        assertEquals(x + 40, second.getX(), 0.5f);

        // The first sticker's delete handle, at its top left, is no longer under the second.
        touch(drawing, MotionEvent.ACTION_DOWN, 190, 190);
        touch(drawing, MotionEvent.ACTION_UP, 190, 190);
        // Removing the first sticker leaves the second at index 1.
        assertEquals(2, drawing.getChildCount());
        assertSame(second, drawing.getChildAt(1));

        // The handle at the bottom right turns about the sticker's middle, now at (400, 380),
        // and scales.
        touch(drawing, MotionEvent.ACTION_DOWN, 540, 520);
        touch(drawing, MotionEvent.ACTION_MOVE, 580, 500);
        touch(drawing, MotionEvent.ACTION_UP, 580, 500);
        // The handle moves from (540, 520) to (580, 500) around (400, 380). The vectors (140, 140)
        // and (180, 120) have angles of 45° and about 33.7°, so the sticker turns by about -11.3°.
        assertEquals(-11.3f, second.getRotation(), 0.5f);
        assertNotEquals(0.5f, second.getScaleX(), 0.01f);

        SeekBar opacity = editor.findViewById(R.id.sticker_opacity_seek_bar);
        editor.findViewById(R.id.sticker_opacity_button).performClick();
        assertEquals(View.VISIBLE, opacity.getVisibility());
        // The touch lands 60% of the way down the bar, and the expected alpha is 1 - 0.6 = 0.4.
        touch(opacity, MotionEvent.ACTION_DOWN, 10, opacity.getHeight() * 0.6f);
        assertEquals(0.4f, second.getStickerAlpha(), 0.02f);

        // Back closes the sticker bar first instead of the editor.
        editor.onBackPressed();
        assertEquals(View.GONE, editor.findViewById(R.id.sticker_container).getVisibility());
        assertFalse(editor.isFinishing());

        // Opened again, the bar selects no sticker and each one takes touches again.
        editor.findViewById(R.id.btn_stickers).performClick();
        ((ViewGroup) editor.findViewById(R.id.sticker_scroll_container_view)).getChildAt(0).performClick();
        idle();
        TextSticker third = (TextSticker) drawing.getChildAt(2);
        editor.onBackPressed();
        editor.findViewById(R.id.btn_stickers).performClick();
        for (TextSticker sticker : new TextSticker[]{second, third}) {
            assertFalse(sticker.isActive());
            // Each sticker handles the up event again once the bar is reopened.
            assertTrue(sticker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 360, 360, 0)));
        }
    }

    @Test
    public void saveWritesThePictureWithItsStickersAndOpensTheSaveScreen() throws Exception {
        PipActivity editor = openEditor();
        editor.findViewById(R.id.btn_stickers).performClick();
        ((ViewGroup) editor.findViewById(R.id.sticker_scroll_container_view)).getChildAt(0).performClick();
        idle();
        editor.findViewById(R.id.btn_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent result = shadowOf(editor).getResultIntent();
        Bitmap saved;
        try (FileInputStream in = new FileInputStream(result.getData().getPath())) {
            saved = BitmapFactory.decodeStream(in);
        }
        // The sticker of the group shown first, orange, sits in the middle of the picture.
        assertColor(Color.rgb(0xff, 0x8f, 0x00), saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        assertColor(PHOTO, saved.getPixel(10, 10));

        // Returning the editor's result to the home screen under the original request makes it
        // start the save screen on the same URI.
        shadowOf(main).receiveResult(editorRequest, Activity.RESULT_OK, result);
        Intent save = next(main);
        assertEquals(SaveActivity.class.getName(), save.getComponent().getClassName());
        assertEquals(result.getData(), save.getData());
    }

    @Test
    public void aPhotoThatCannotBeReadClosesTheEditor() throws Exception {
        File text = new File(Environment.getExternalStorageDirectory(), "note.jpg");
        try (FileWriter out = new FileWriter(text)) {
            out.write("not a photo");
        }
        PipActivity editor = openEditor(text);
        assertEquals("Can't open this photo", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
    }
}
