/*
 * Lists the files in the photo folder, newest first, and lets the user open or delete them.
 * onCreate fills the shared photos list through the adapter from a worker thread's scan. A tap
 * opens SaveActivity on the file, unless an action mode is running; then taps and long presses
 * toggle selection. The mode's title counts the selected items, and the mode ends, clearing the
 * selection, when none are left.
 */
package com.branetia.pip.camera.effects;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branetia.pip.camera.effects.common.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The photos the editor saved, newest first. A tap opens one; a long press starts selecting, for
 * select all and delete.
 */
public class SavedActivity extends AppCompatActivity implements ActionMode.Callback {
    private MySavedAdapter adapter;
    private ActionMode actionMode;
    // The adapter's own list: it fills it, and a tap reads the path back by position.
    private final List<String> photos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, MainApplication.isTablet ? 4 : 3));
        adapter = new MySavedAdapter(this, photos);
        recyclerView.setAdapter(adapter);
        // Marks the adapter as loading before the scan's paths are added.
        adapter.setLoading(true);
        new Thread() {
            @Override
            public void run() {
                final List<String> saved = loadPhotos();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.addAll(saved);
                    }
                });
            }
        }.start();
    }

    private static List<String> loadPhotos() {
        File[] files = Utils.getPhotoFolder().listFiles();
        // listFiles gives null when the folder can't be listed; that shows as an empty grid.
        if (files == null) {
            return new ArrayList<>();
        }
        // The comparator orders files oldest first by modification time; reversed, the newest
        // saves come first.
        Arrays.sort(files, Collections.reverseOrder(new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        }));
        List<String> saved = new ArrayList<>();
        for (File file : files) {
            // Subfolders are left out.
            if (file.isFile()) {
                saved.add(file.getAbsolutePath());
            }
        }
        return saved;
    }

    public void onItemClick(int position) {
        // During selection a tap toggles the cell instead of opening it.
        if (actionMode != null) {
            toggle(position);
            return;
        }
        startActivity(new Intent(this, SaveActivity.class).setData(Uri.fromFile(new File(photos.get(position)))));
    }

    public void onItemLongClick(int position) {
        if (actionMode == null) {
            // Only the first long press starts the mode; later ones just toggle.
            actionMode = startSupportActionMode(this);
        }
        toggle(position);
    }

    private void toggle(int position) {
        adapter.toggleSelection(position);
        onSelectionChanged();
    }

    private void onSelectionChanged() {
        if (adapter.getSelectedCount() == 0) {
            // Finishing the mode calls onDestroyActionMode, which clears the selection and nulls
            // actionMode, so the next tap opens a photo again.
            actionMode.finish();
        } else {
            actionMode.setTitle(String.valueOf(adapter.getSelectedCount()));
            // Invalidation reruns onPrepareActionMode, which updates the select-all title.
            actionMode.invalidate();
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.menu_saved, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The same menu item selects or clears everything; its title tells which.
        menu.findItem(R.id.menu_select_all).setTitle(adapter.isAllSelected() ? "Deselect all" : "Select all");
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.menu_select_all) {
            if (adapter.isAllSelected()) {
                adapter.deSelectAll();
            } else {
                adapter.selectAll();
            }
            onSelectionChanged();
            return true;
        } else if (item.getItemId() == R.id.menu_delete) {
            for (String path : adapter.getSelected()) {
                // A path leaves the grid only when its file was really deleted; a failed delete
                // keeps it listed.
                if (new File(path).delete()) {
                    adapter.remove(path);
                }
            }
            mode.finish();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        adapter.removeSelection();
        actionMode = null;
    }
}
