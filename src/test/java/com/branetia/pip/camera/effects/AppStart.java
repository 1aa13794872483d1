/*
 * Launches the app from its launch intent, as a home screen would, and lets the main looper and
 * worker threads settle. It then draws the window's decor view into a bitmap and writes it as a
 * PNG under target, so the first screen can be looked at after the run.
 */
package com.branetia.pip.camera.effects;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Starts the app as a launcher does and writes a picture of its first screen. */
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // The launch intent names the launcher activity; its class is loaded by name so whichever
        // activity that is can be built.
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        // Four seconds of simulated time let delayed posts run before idle() waits for worker
        // threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        idle();
        View decor = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        File file = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + type.getSimpleName() + " written to " + file);
        assertTrue(file.length() > 0);
    }
}
