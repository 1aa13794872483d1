package com.branetia.pip.camera.effects.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.branetia.pip.camera.effects.MainApplication;
import com.branetia.pip.camera.effects.common.ImageUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads grid thumbnails off the UI thread into a ViewSwitcher of a progress and an image: the
 * progress shows until the thumbnail, sampled down to fit a grid cell, is ready.
 */
public class ProgressImageLoader {
    private static ProgressImageLoader instance;

    private final Context context;
    private final LruCache<String, Bitmap> cache;
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ProgressImageLoader(Context context) {
        this.context = context;
        // A quarter of the memory the app may use, counted in kilobytes.
        cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 4)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
    }

    public static void init(Context context) {
        instance = new ProgressImageLoader(context);
    }

    public static ProgressImageLoader getInstance() {
        return instance;
    }

    public void DisplayImage(final String path, View vs) {
        final ViewSwitcher switcher = (ViewSwitcher) vs;
        final ImageView imageView = (ImageView) switcher.getChildAt(1);
        // A recycled cell may still be waiting for an older path: the tag tells whose bitmap it wants.
        switcher.setTag(path);
        Bitmap bitmap = cache.get(path);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            switcher.setDisplayedChild(1);
            return;
        }
        imageView.setImageBitmap(null);
        switcher.setDisplayedChild(0);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int size = MainApplication.cellWidth;
                final Bitmap thumb = ImageUtils.getInstance().loadImage(context, Uri.fromFile(new File(path)), size, size);
                if (thumb != null) {
                    cache.put(path, thumb);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (path.equals(switcher.getTag())) {
                            imageView.setImageBitmap(thumb);
                            switcher.setDisplayedChild(1);
                        }
                    }
                });
            }
        });
    }
}
