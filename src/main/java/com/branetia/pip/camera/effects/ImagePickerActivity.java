/*
 * Shows the gallery's images in a grid of three columns, four on a tablet, and returns the one the
 * user picks. onCreate sets up an empty adapter and queries the MediaStore on a worker thread. The
 * rows come back newest first and reach the adapter on the UI thread. onSelected turns the picked
 * item into the activity's result.
 */
package com.branetia.pip.camera.effects;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branetia.pip.camera.effects.common.PhotoItem;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's photos, newest first, in a grid; picking one returns its Uri.
 */
public class ImagePickerActivity extends AppCompatActivity {
    private MyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, MainApplication.isTablet ? 4 : 3));
        // The grid starts empty; the photos are added once the worker's query returns.
        adapter = new MyAdapter(this, null);
        recyclerView.setAdapter(adapter);
        new Thread() {
            @Override
            public void run() {
                final List<PhotoItem> photos = loadPhotos();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.addAll(photos);
                    }
                });
            }
        }.start();
    }

    private List<PhotoItem> loadPhotos() {
        List<PhotoItem> photos = new ArrayList<>();
        // Only the file-path column is requested, so index 0 in the loop below reads it.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                photos.add(new PhotoItem(cursor.getString(0)));
            }
            cursor.close();
        }
        return photos;
    }

    public void onSelected(PhotoItem item) {
        File file = new File(item.getRealPath());
        // The index can list a path whose file is gone; such an item leaves the grid, the user is
        // told, and the picker stays open.
        if (!file.exists()) {
            adapter.remove(item);
            Snackbar.make(findViewById(R.id.recycler_view), "Photo not found", Snackbar.LENGTH_LONG).show();
            return;
        }
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        finish();
    }
}
