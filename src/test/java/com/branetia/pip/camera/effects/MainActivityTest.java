/*
 * Exercises the home screen: the auto-advancing pager, the album items that appear once the
 * install time is old enough, the rate, privacy, share and more-apps entries, the exit dialog and
 * the storage permission flow. Tests start MainActivity through startMain, drive the main looper
 * in simulated time and read each outgoing intent with next(). Where the screen behaves at random,
 * loops retry until every branch has been seen.
 */
package com.branetia.pip.camera.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class MainActivityTest extends AppTest {

    /**
     * The app's own store page; album items must link somewhere else.
     */
    private static final String STORE_PAGE = "market://details?id=com.branetia.pip.camera.effects";

    @Test
    public void startShowsTheBuiltInImagesAndStepsEveryThreeSeconds() throws Exception {
        MainActivity activity = startMain(false);
        ViewPager pager = activity.findViewById(R.id.vp_home);
        assertEquals(2, pager.getAdapter().getCount());
        // Steps 0, 1, 0, ... at 3 s intervals.
        List<Long> steps = new ArrayList<>();
        // Polls in 100 ms steps for up to 7 s and records the uptime each time the page changes to
        // the next expected index (1, then 0). Two changes 3000 ms apart, within 100 ms, pass.
        for (int i = 0; i < 70 && steps.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (pager.getCurrentItem() != steps.size() % 2) {
                steps.add(SystemClock.uptimeMillis());
            }
        }
        assertEquals(2, steps.size());
        assertEquals(3000, steps.get(1) - steps.get(0), 100);
        idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            assertNotNull(((ImageView) page.findViewById(R.id.image)).getDrawable());
            assertEquals(View.INVISIBLE, page.findViewById(R.id.ad).getVisibility());
            // HomeTransformer shrinks the page beside the shown one.
            assertEquals(page.getLeft() == pager.getScrollX() ? 1f : 0.85f, page.getScaleX(), 0.01f);
        }
    }

    @Test
    public void albumItemsShowAfterFifteenMinutesAndALoadedOneOpensItsStorePage() throws Exception {
        // Replaces Picasso's shared instance through reflection with one whose downloader returns
        // a 20×20 bitmap for every URI, so album images load without a network.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, new Picasso.Builder(app()).downloader(new Downloader() {
            @Override
            public Response load(Uri uri, int networkPolicy) {
                return new Response(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888), false);
            }

            @Override
            public void shutdown() {
            }
        }).build());
        int ads = 0;
        // The items are shuffled: the first pages may both be built-in images.
        for (int tries = 0; tries < 10 && ads == 0; tries++) {
            MainActivity activity = startMain(true);
            ViewPager pager = activity.findViewById(R.id.vp_home);
            // Installed long ago, the pager holds 7 items instead of the 2 built-in ones.
            assertEquals(7, pager.getAdapter().getCount());
            idle();
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                if (page.findViewById(R.id.ad).getVisibility() == View.VISIBLE) {
                    ads++;
                    page.findViewById(R.id.image).performClick();
                    String store = next(activity).getDataString();
                    assertTrue(store, store.startsWith("market://details?id=com.branetia."));
                    assertNotEquals(STORE_PAGE, store);
                }
            }
        }
        assertTrue(ads > 0);
    }

    @Test
    public void rateSharePrivacyAndMoreApps() {
        MainActivity activity = startMain(false);
        activity.findViewById(R.id.lin_rate).performClick();
        assertEquals(STORE_PAGE, next(activity).getDataString());
        activity.findViewById(R.id.privacy).performClick();
        assertEquals("https://apps.example/privacy-policy", next(activity).getDataString());

        ArrayList<View> share = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(share, "Share App", View.FIND_VIEWS_WITH_TEXT);
        share.get(0).performClick();
        // The started intent wraps the send intent in EXTRA_INTENT, as a chooser does.
        Intent sent = next(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.branetia.pip.camera.effects"));

        // The log is cleared so that the first entry under that tag comes from this click.
        ShadowLog.clear();
        activity.findViewById(R.id.lin_developer).performClick();
        assertEquals("stand-in: no ad shown", ShadowLog.getLogsForTag("StartAppAd").get(0).msg);
    }

    @Test
    public void backAsksBeforeExitingAndCanRate() throws Exception {
        boolean rated = false;
        boolean confirmed = false;
        // The dialog's positive button is either a rate offer or a plain confirm. Up to 100 starts
        // run until both kinds have been seen.
        for (int i = 0; i < 100 && !(rated && confirmed); i++) {
            MainActivity activity = startMain(false);
            activity.onBackPressed();
            idle();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertFalse(activity.isFinishing());
            if ("Rate Now".contentEquals(dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText())) {
                // After Rate opens the store page, the negative button is what exits.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                idle();
                assertEquals(STORE_PAGE, next(activity).getDataString());
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                rated = true;
            } else {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                confirmed = true;
            }
            idle();
            // Both paths end by finishing the home screen.
            assertTrue(activity.isFinishing());
        }
        assertTrue(rated && confirmed);
    }

    @Test
    public void aRefusedStoragePermissionLeadsToTheAppSettings() throws Exception {
        MainActivity activity = startMain(false);
        activity.findViewById(R.id.lin_gallery).performClick();
        // The gallery and camera buttons ask with different request codes, 16 and 15.
        assertEquals(16, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Takes the intent this click started, so later checks read the intent of the next click.
        next(activity);
        // Refused, with a rationale to show: it is asked for again.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        activity.findViewById(R.id.fab_camera).performClick();
        assertEquals(15, shadowOf(activity).getLastRequestedPermission().requestCode);
        next(activity);
        // With no rationale to show, a click shows a dialog whose positive button opens this app's
        // details in system settings.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        activity.findViewById(R.id.lin_gallery).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("Need Storage Permission!!", title.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = next(activity);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.branetia.pip.camera.effects", settings.getDataString());
    }
}
