/*
 * Covers how a photo reaches the editor from the home screen. One path is the camera, whose
 * capture intent names a FileProvider URI and whose temp file is read back after RESULT_OK. The
 * other is the in-app picker, which lists the paths MediaStore returns. A fake content provider
 * registered under the MediaStore authority answers the picker's query, so each test controls the
 * gallery's contents and order. Tests also cover a listed file that no longer exists, an empty
 * gallery and missing external storage.
 */
package com.branetia.pip.camera.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.RecyclerView;

import com.branetia.pip.camera.effects.common.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

public class PickPhotoTest extends AppTest {

    /** The device's gallery, as MediaStore answers the picker's query: its paths, newest first. */
    static class Gallery extends ContentProvider {
        /**
         * One row per path, in the given order; callers list them newest first.
         */
        private final String[] paths;

        Gallery(String... paths) {
            this.paths = paths;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Fails the test if the picker stops asking for newest first.
            assertEquals(MediaStore.Images.Media.DATE_ADDED + " DESC", sortOrder);
            // Each row carries only the path, so the picker's projection is expected to name one
            // column.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : paths) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Opens the picker from the home screen over the given gallery; returns the request. */
    private static Intent openGallery(MainActivity main, String... paths) {
        // Registered before the click, so the picker started from this request queries this
        // gallery.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Gallery(paths));
        main.findViewById(R.id.lin_gallery).performClick();
        return next(main);
    }

    private static ImagePickerActivity openPicker(MainActivity main, String... paths) throws Exception {
        // Starts the picker on the gallery request, as the system would.
        return start(ImagePickerActivity.class, openGallery(main, paths));
    }

    @Test
    public void aPhotoTakenWithTheCameraOpensInTheEditor() throws Exception {
        grantStorage();
        MainActivity main = startMain(false);
        main.findViewById(R.id.fab_camera).performClick();
        Intent camera = next(main);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.branetia.pip.camera.effects.fileprovider", output.getAuthority());
        // The camera app is simulated by writing a photo into the temp media file before answering
        // with a null result intent. The home screen must find the picture through the file it
        // chose, not through the result.
        File taken = photo(Utils.getTempMediaFile());
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        Intent editor = next(main);
        assertEquals(PipActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(Uri.fromFile(taken), editor.getData());
        PipActivity pip = start(PipActivity.class, editor);
        assertNotNull(((ImageView) pip.findViewById(R.id.image_pip)).getDrawable());

        // The home screen is rebuilt while the camera app is open.
        main.findViewById(R.id.fab_camera).performClick();
        camera = next(main);
        // Saving the state and restoring it into a new activity checks that the pending camera
        // file survives the rebuild.
        Bundle state = new Bundle();
        main.onSaveInstanceState(state);
        main = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(Uri.fromFile(taken), next(main).getData());
    }

    @Test
    public void aPhotoPickedFromTheGalleryOpensInTheEditor() throws Exception {
        grantStorage();
        MainActivity main = startMain(false);
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        // c, b and a are passed newest first; b, the middle cell, is the one picked.
        File newest = photo(new File(dir, "c.jpg"));
        File picked = photo(new File(dir, "b.jpg"));
        Intent request = openGallery(main, newest.getPath(), picked.getPath(), photo(new File(dir, "a.jpg")).getPath());
        ImagePickerActivity picker = start(ImagePickerActivity.class, request);
        RecyclerView grid = picker.findViewById(R.id.recycler_view);
        assertEquals(3, grid.getChildCount());
        // Thumbnails have loaded in the cells.
        assertEquals(1, ((ViewSwitcher) grid.getChildAt(1).findViewById(R.id.vs_image)).getDisplayedChild());
        grid.getChildAt(1).findViewById(R.id.image).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // Picking returns a file URI of the chosen path, which the home screen passes on to the
        // editor unchanged.
        assertEquals(Uri.fromFile(picked), result.getData());
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
        assertEquals(Uri.fromFile(picked), next(main).getData());
    }

    @Test
    public void aPhotoWhoseFileIsGoneLeavesTheGrid() throws Exception {
        grantStorage();
        File dir = Environment.getExternalStorageDirectory();
        File after = photo(new File(dir, "b.jpg"));
        ImagePickerActivity picker = openPicker(startMain(false), "/gone/photo.jpg", after.getPath(),
                photo(new File(dir, "a.jpg")).getPath());
        RecyclerView grid = picker.findViewById(R.id.recycler_view);
        grid.getChildAt(0).findViewById(R.id.image).performClick();
        // Clicking a missing file removes its row, leaving 2, and shows a snackbar instead of
        // returning a result.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("Photo not found", snackbar(picker));
        assertFalse(picker.isFinishing());
        // The cell that moved into its place opens its own photo.
        grid.getChildAt(0).findViewById(R.id.image).performClick();
        // The cell now at position 0 returns b.jpg, formerly the second item.
        assertEquals(Uri.fromFile(after), shadowOf(picker).getResultIntent().getData());
    }

    @Test
    public void anEmptyGalleryShowsTheEmptyRow() throws Exception {
        grantStorage();
        RecyclerView grid = openPicker(startMain(false)).findViewById(R.id.recycler_view);
        // With no rows, the grid shows a single text row.
        assertEquals(1, grid.getChildCount());
        assertEquals("No photos found", ((TextView) grid.getChildAt(0)).getText().toString());
    }

    @Test
    public void withoutStorageNothingStarts() throws Exception {
        // Permission is granted but storage is removed, so each button is refused on storage
        // alone: nothing starts and a snackbar explains why.
        grantStorage();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        MainActivity main = startMain(false);
        for (int id : new int[]{R.id.fab_camera, R.id.lin_gallery, R.id.lin_saved}) {
            main.findViewById(id).performClick();
            assertNull(next(main));
            assertEquals("No storage found", snackbar(main));
        }
    }
}
