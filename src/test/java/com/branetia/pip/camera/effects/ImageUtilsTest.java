/*
 * Writes a 1000×800 JPEG to the photo folder and loads it through ImageUtils within a 300×300
 * bound. The test expects 250×200, each side divided by 4, since halving alone would leave
 * 500×400, which is still too large.
 */
package com.branetia.pip.camera.effects;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.net.Uri;

import com.branetia.pip.camera.effects.common.ImageUtils;
import com.branetia.pip.camera.effects.common.Utils;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

public class ImageUtilsTest extends AppTest {

    @Test
    public void aLargePhotoIsSampledDownToFit() throws Exception {
        File file = new File(Utils.getPhotoFolder(), "large.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Bitmap photo = ImageUtils.getInstance().loadImage(app(), Uri.fromFile(file), 300, 300);
        assertEquals(250, photo.getWidth());
        assertEquals(200, photo.getHeight());
    }
}
