/*
 * Robolectric tests of the saved-photos grid: openSaved writes photos with falling modification
 * times, reaches SavedActivity from the home screen through a storage permission request, and
 * keeps the grid for the tests. The tests then click or long-click grid cells, read selection from
 * each cell's select icon, and run toolbar actions found by their text. They check which files
 * remain and which photo URI the save screen is opened with.
 */
package com.branetia.pip.camera.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branetia.pip.camera.effects.common.Utils;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;

public class SavedPhotosTest extends AppTest {
    /**
     * Photo files in the expected grid order, newest first.
     */
    private File[] photos;
    private SavedActivity saved;
    private RecyclerView grid;

    /** Saves photos, newest first, and opens them from the home screen once storage access is granted. */
    private void openSaved(int count) throws Exception {
        photos = new File[count];
        for (int i = 0; i < count; i++) {
            // With count 3, photos[0] is PIP_3 at 3,000,000,000 ms and photos[2] is PIP_1 at
            // 1,000,000,000 ms, so index i matches grid position i.
            photos[i] = photo(new File(Utils.getPhotoFolder(), "PIP_" + (count - i) + ".jpg"));
            photos[i].setLastModified(1_000_000_000L * (count - i));
        }
        grantStorage();
        // Revoking write access makes the saved-photos click ask for it with request code 17.
        shadowOf(app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = startMain(false);
        main.findViewById(R.id.lin_saved).performClick();
        assertEquals(17, shadowOf(main).getLastRequestedPermission().requestCode);
        next(main);
        grantStorage();
        // Grants storage and delivers a granted result for code 17 by hand; the intent that next
        // returns afterwards starts SavedActivity.
        main.onRequestPermissionsResult(17, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        saved = start(SavedActivity.class, next(main));
        grid = saved.findViewById(R.id.recycler_view);
    }

    private boolean selected(int position) {
        // A cell counts as selected only while its select icon is visible; position is a child
        // index of the grid.
        return grid.getChildAt(position).findViewById(R.id.imgSelect).getVisibility() == View.VISIBLE;
    }

    private void action(String title) throws Exception {
        ArrayList<View> found = new ArrayList<>();
        // Clicks the first view in the window whose text matches title, then idles so the grid
        // redraws.
        saved.getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle();
    }

    @Test
    public void theSavedPhotosAreListedNewestFirstAndOpenInTheSaveScreen() throws Exception {
        openSaved(3);
        assertEquals(3, grid.getChildCount());
        for (int i = 0; i < 3; i++) {
            grid.getChildAt(i).findViewById(R.id.image).performClick();
            Intent open = next(saved);
            assertEquals(SaveActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(Uri.fromFile(photos[i]), open.getData());
        }
    }

    @Test
    public void twoSelectedPhotosAreDeleted() throws Exception {
        openSaved(4);
        // A long click starts selection with the first photo; a plain click then adds the third
        // photo instead of opening it.
        grid.getChildAt(0).findViewById(R.id.image).performLongClick();
        grid.getChildAt(2).findViewById(R.id.image).performClick();
        idle();
        assertTrue(selected(0) && selected(2));
        assertFalse(selected(1) || selected(3));
        action("Delete");
        assertFalse(photos[0].exists() || photos[2].exists());
        assertTrue(photos[1].exists() && photos[3].exists());
        // The two remaining photos fill positions 0 and 1, and neither stays selected after the
        // delete.
        assertEquals(2, grid.getChildCount());
        assertFalse(selected(0) || selected(1));
    }

    @Test
    public void allAreSelectedThenDeselected() throws Exception {
        openSaved(3);
        grid.getChildAt(1).findViewById(R.id.image).performLongClick();
        idle();
        action("Select all");
        assertTrue(selected(0) && selected(1) && selected(2));
        action("Deselect all");
        assertFalse(selected(0) || selected(1) || selected(2));
        // Selection has ended: a tap opens the photo again.
        grid.getChildAt(1).findViewById(R.id.image).performClick();
        assertEquals(Uri.fromFile(photos[1]), next(saved).getData());
    }

    @Test
    public void anEmptyFolderShowsTheEmptyRow() throws Exception {
        openSaved(0);
        // With no photos, the first child of the grid is a text row and not a photo cell.
        assertEquals("No photos found", ((TextView) grid.getChildAt(0)).getText().toString());
    }
}
