/*
 * Robolectric tests of the save screen opened on one photo file: open saves a photo into the app's
 * photo folder, registers any given package names as installed, then starts SaveActivity with the
 * photo's file URI as data. The touch helper builds raw multi-pointer motion events at a fixed
 * height and sends them to the full-size image view, whose image matrix is then read to check zoom
 * and panning. The button and menu helpers click views or run menu items and read the intent
 * returned by next to see where each action sends the photo.
 */
package com.branetia.pip.camera.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.branetia.pip.camera.effects.common.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

public class SaveScreenTest extends AppTest {
    private static final String WHATSAPP = "com.whatsapp";
    private static final String INSTAGRAM = "com.instagram.android";

    /**
     * File URI of the photo saved by the latest open call; open sets it before starting the
     * screen.
     */
    private Uri saved;

    /**
     * Installs the given package names before the screen starts, so its buttons and menu can react
     * to them; open only adds packages and never removes them.
     */
    private SaveActivity open(String... installed) throws Exception {
        startMain(false);
        for (String name : installed) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(app().getPackageManager()).installPackage(info);
        }
        saved = Uri.fromFile(photo(new File(Utils.getPhotoFolder(), "PIP_1.jpg")));
        return start(SaveActivity.class, new Intent(app(), SaveActivity.class).setData(saved));
    }

    private static Menu menu(SaveActivity save) {
        return ((Toolbar) save.findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * Returns the nine matrix values of the full image, indexed by Matrix constants such as
     * MSCALE_X and MTRANS_X.
     */
    private static float[] matrix(SaveActivity save) {
        float[] values = new float[9];
        ((ImageView) save.findViewById(R.id.image_full_save)).getImageMatrix().getValues(values);
        return values;
    }

    /**
     * Sends one event with a pointer at each given x, all at y 600, with pointer ids equal to
     * their index; the count comes from xs, so pointer-down and pointer-up events must list both
     * fingers.
     */
    private static void touch(SaveActivity save, int action, float... xs) {
        int count = xs.length;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 600;
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are equal; meta state, button state, device, edge flags, source
        // and flags are zero, and precision is 1 on both axes.
        save.findViewById(R.id.image_full_save).dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void thePhotoShowsFittedAndZoomsWithAPinch() throws Exception {
        SaveActivity save = open();
        assertEquals("Pinch to zoom picture", snackbar(save));
        // 300 x 200 fitted to the 720 px wide screen.
        assertEquals(2.4f, matrix(save)[Matrix.MSCALE_X], 0.01f);
        touch(save, MotionEvent.ACTION_DOWN, 160);
        // Shifting 1 into the pointer index bits marks the second pointer, at x 560, as the one
        // going down.
        touch(save, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 160, 560);
        for (int step = 1; step <= 4; step++) {
            // The fingers start 400 px apart and after four steps sit at 0 and 720, which is 720
            // px apart and a 1.8 times spread; the check below only needs more than 1.3 times the
            // fitted scale.
            touch(save, MotionEvent.ACTION_MOVE, 160 - 40 * step, 560 + 40 * step);
        }
        assertTrue(matrix(save)[Matrix.MSCALE_X] > 2.4f * 1.3f);
        // Pointer index 1 lifts first, then the last finger lifts, so the pinch ends before the
        // drag begins.
        touch(save, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 720);
        touch(save, MotionEvent.ACTION_UP, 0);
        // Dragged far to the right, the picture stops at its left edge.
        touch(save, MotionEvent.ACTION_DOWN, 100);
        // One finger moves 600 px to the right in two steps, from 100 to 700; the horizontal
        // translation must still be zero.
        touch(save, MotionEvent.ACTION_MOVE, 400);
        touch(save, MotionEvent.ACTION_MOVE, 700);
        assertEquals(0f, matrix(save)[Matrix.MTRANS_X], 0.5f);

        // A second opening is expected to show no pinch hint.
        assertNull(snackbar(open()));
    }

    @Test
    public void aTapHidesAndShowsTheBar() throws Exception {
        SaveActivity save = open();
        // The first tap hides the bar and the second shows it again; idle lets the change settle
        // before it is read.
        for (boolean showing : new boolean[]{false, true}) {
            touch(save, MotionEvent.ACTION_DOWN, 300);
            touch(save, MotionEvent.ACTION_UP, 300);
            idle();
            assertEquals(showing, save.getSupportActionBar().isShowing());
        }
    }

    /** Clicks the two buttons and returns where each sent the photo. */
    private static String[] buttons(SaveActivity save) {
        save.findViewById(R.id.fab_whatsapp).performClick();
        Intent first = next(save);
        save.findViewById(R.id.fab_setas).performClick();
        Intent second = next(save);
        // The first button yields its target package, or its data string, such as the store link,
        // when it names no package; the second yields its package, or the action of the intent
        // wrapped in EXTRA_INTENT.
        return new String[]{first.getPackage() != null ? first.getPackage() : first.getDataString(),
                second.getPackage() != null ? second.getPackage() : ((Intent) second.getParcelableExtra(Intent.EXTRA_INTENT)).getAction()};
    }

    @Test
    public void theButtonsAndMenuFollowTheInstalledApps() throws Exception {
        String store = "market://details?id=com.branetia.pip.camera.effects";
        // Row i of each table belongs together: with only the first package installed, its button
        // goes to that package, the second button falls back to a set-as chooser, and the set-as
        // menu item is hidden.
        String[][] cases = {{WHATSAPP, INSTAGRAM}, {WHATSAPP}, {INSTAGRAM}, {}};
        String[][] sentTo = {{WHATSAPP, INSTAGRAM}, {WHATSAPP, Intent.ACTION_ATTACH_DATA},
                {INSTAGRAM, Intent.ACTION_ATTACH_DATA}, {store, Intent.ACTION_ATTACH_DATA}};
        boolean[][] menuShows = {{true, true}, {true, false}, {true, true}, {false, true}};
        for (int i = 0; i < cases.length; i++) {
            SaveActivity save = open(cases[i]);
            assertEquals(sentTo[i][0], buttons(save)[0]);
            assertEquals(sentTo[i][1], buttons(save)[1]);
            assertEquals(menuShows[i][0], menu(save).findItem(R.id.menu_rate_app).isVisible());
            assertEquals(menuShows[i][1], menu(save).findItem(R.id.menu_setas).isVisible());
            for (String name : cases[i]) {
                // Removing this case's packages keeps them out of the next case, since open only
                // adds installs.
                shadowOf(app().getPackageManager()).removePackage(name);
            }
        }
    }

    @Test
    public void shareSetAsHomeFacebookRateAndMoreApps() throws Exception {
        SaveActivity save = open();
        save.findViewById(R.id.btn_share).performClick();
        // Share goes through a chooser, so the ACTION_SEND intent is read from its EXTRA_INTENT.
        Intent share = next(save).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.branetia.pip.camera.effects.fileprovider/external/Pictures/PipCameraEffects/PIP_1.jpg", stream.toString());

        menu(save).performIdentifierAction(R.id.menu_setas, 0);
        Intent setAs = next(save).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        // Set-as must carry the same content URI that share streams.
        assertEquals(stream, setAs.getData());

        menu(save).performIdentifierAction(R.id.menu_fb, 0);
        assertEquals("https://facebook.example/pip.camera.effects", next(save).getDataString());
        menu(save).performIdentifierAction(R.id.menu_rate_app, 0);
        assertEquals("market://details?id=com.branetia.pip.camera.effects", next(save).getDataString());

        // Clearing the log makes entry 0 under the ad tag the one written by this click.
        ShadowLog.clear();
        save.findViewById(R.id.btn_more_apps).performClick();
        assertEquals("stand-in: no ad shown", ShadowLog.getLogsForTag("StartAppAd").get(0).msg);

        menu(save).performIdentifierAction(R.id.menu_home, 0);
        // Home returns RESULT_OK to the caller and finishes the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(save).getResultCode());
        assertTrue(save.isFinishing());
    }
}
