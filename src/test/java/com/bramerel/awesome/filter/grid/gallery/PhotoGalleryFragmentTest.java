/*
 * Tests the photo picker that the home screen's grids and shapes buttons open. setUp writes three
 * 80 x 60 JPEGs into DCIM, with red levels 0, 80 and 160 and store orientations 0, 90 and 180,
 * keeps their ids, and starts the home activity. openPicker clicks a button and returns the
 * recorded start-for-result intent. A test may build CustomPhotoGalleryActivity from it, because
 * Robolectric does not launch started activities. answer then hands a result back to home and
 * returns the intent home starts next, which for a pick is the collage editor.
 */
package com.bramerel.awesome.filter.grid.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.bramerel.awesome.filter.grid.collage.ArtActivity;
import com.bramerel.awesome.filter.grid.collage.CustomPhotoGalleryActivity;
import com.bramerel.awesome.filter.grid.collage.FragmentHelper;
import com.bramerel.awesome.filter.grid.picartcollage.MainCollageActivity;
import com.editlab.photo.editor.studio.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubs.MediaStoreProvider;

/**
 * The collage photo picker, from the home screen's grids and shapes buttons.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoGalleryFragmentTest {
    /**
     * Store ids of the three photos, in the order they were written.
     */
    private final long[] ids = new long[3];
    private MainCollageActivity home;
    /**
     * Shadow of home, used to read the intents it starts and to deliver results to it.
     */
    private ShadowActivity shadow;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        MediaStoreProvider.register();
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        for (int i = 0; i < 3; i++) {
            File file = new File(dir, "p" + i + ".jpg");
            file.getParentFile().mkdirs();
            Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
            // Red levels 0, 80 and 160 let a thumbnail's pixel show which photo it came from.
            bitmap.eraseColor(Color.rgb(80 * i, 0, 0));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            // Orientations 0, 90 and 180, which the editor intent must echo for the picked photos.
            values.put(MediaStore.Images.Media.ORIENTATION, 90 * i);
            ids[i] = ContentUris.parseId(app.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
        }
        home = Robolectric.buildActivity(MainCollageActivity.class).setup().get();
        shadow = shadowOf(home);
    }

    /** Clicks a home button and returns the photo picker that the shown panel started. */
    private ShadowActivity.IntentForResult openPicker(int button) {
        home.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FragmentHelper.getGalleryFragment(home).isShowing());
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        // Robolectric also records a start-for-result in the plain started list, so it is consumed
        // here. Otherwise answer would return the picker intent instead of what home starts
        // afterwards.
        shadow.getNextStartedActivity();
        assertEquals(CustomPhotoGalleryActivity.class.getName(), picker.intent.getComponent().getClassName());
        return picker;
    }

    private Intent answer(ShadowActivity.IntentForResult picker, int resultCode, Intent data) {
        // Robolectric calls home's onActivityResult with this code and data for the picker's
        // request.
        shadow.receiveResult(picker.intent, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when home starts nothing in answer to the result.
        return shadow.getNextStartedActivity();
    }

    private static void check(GridView grid, int position) {
        ((ViewGroup) grid.getChildAt(position)).getChildAt(1).performClick();
    }

    @Test
    public void twoCheckedPhotosOpenTheCollageEditor() {
        ShadowActivity.IntentForResult picker = openPicker(R.id.btn_grids);
        CustomPhotoGalleryActivity gallery = Robolectric.buildActivity(
                CustomPhotoGalleryActivity.class, picker.intent).setup().get();
        GridView grid = gallery.findViewById(R.id.grdImages);
        assertEquals(3, grid.getCount());
        check(grid, 0);
        check(grid, 2);
        gallery.findViewById(R.id.btnSelect).performClick();
        assertTrue(gallery.isFinishing());

        Intent art = answer(picker, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        assertEquals(ArtActivity.class.getName(), art.getComponent().getClassName());
        // Photos 0 and 2 were checked, so their ids and their store orientations 0 and 180 are
        // passed on in grid order.
        assertArrayEquals(new long[]{ids[0], ids[2]}, art.getLongArrayExtra("photo_id_list"));
        assertArrayEquals(new int[]{0, 180}, art.getIntArrayExtra("photo_orientation_list"));
        assertFalse(art.getBooleanExtra("is_shape", true));
        assertFalse(art.getBooleanExtra("is_scrap_book", true));
        // After the editor starts, home hides its picker panel.
        assertFalse(FragmentHelper.getGalleryFragment(home).isShowing());
    }

    @Test
    public void selectWithNothingCheckedStays() {
        ShadowActivity.IntentForResult picker = openPicker(R.id.btn_grids);
        CustomPhotoGalleryActivity gallery = Robolectric.buildActivity(
                CustomPhotoGalleryActivity.class, picker.intent).setup().get();
        gallery.findViewById(R.id.btnSelect).performClick();
        // With nothing checked, Select only shows a toast and the picker stays open.
        assertEquals("Please select at least one image", ShadowToast.getTextOfLatestToast());
        assertFalse(gallery.isFinishing());
    }

    @Test
    public void cancelClosesThePanelAndShapesReopensIt() {
        ShadowActivity.IntentForResult picker = openPicker(R.id.btn_shapes);
        // A cancelled pick starts nothing and hides the panel.
        assertNull(answer(picker, Activity.RESULT_CANCELED, null));
        assertFalse(FragmentHelper.getGalleryFragment(home).isShowing());

        picker = openPicker(R.id.btn_shapes);
        // The result is built by hand with the picker's two extras, so this path does not need the
        // picker activity.
        Intent data = new Intent().putExtra("photoId", new long[]{ids[1]}).putExtra("photoOri", new int[]{90});
        Intent art = answer(picker, Activity.RESULT_OK, data);
        assertArrayEquals(new long[]{ids[1]}, art.getLongArrayExtra("photo_id_list"));
        // The shapes button marks the editor intent with is_shape.
        assertTrue(art.getBooleanExtra("is_shape", false));
    }

    @Test
    public void recycledCellShowsItsOwnThumbnailAndCachesIt() {
        List<Runnable> fetches = new ArrayList<>();
        // Background tasks are collected here instead of run, so the test decides when and in
        // which order each fetch finishes.
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        ShadowActivity.IntentForResult picker = openPicker(R.id.btn_grids);
        GridView grid = Robolectric.buildActivity(CustomPhotoGalleryActivity.class, picker.intent)
                .setup().get().findViewById(R.id.grdImages);
        // Fetches queued during the picker's own first layout are dropped, so index 0 and index 1
        // below are the two getView calls.
        fetches.clear();
        // A cell bound to photo 0, then recycled for photo 2 before either fetch has finished.
        View cell = grid.getAdapter().getView(0, null, grid);
        grid.getAdapter().getView(2, cell, grid);
        ImageView thumb = (ImageView) ((ViewGroup) cell).getChildAt(0);
        // Photo 2's fetch finishes first and the stale fetch for photo 0 finishes last. If the
        // stale result were shown, the red level would read 0 instead of 160 (allowing 24 either
        // way).
        fetches.get(1).run();
        fetches.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(160, Color.red(((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(2, 2)), 24);

        // Photo 2 again shows at once, with no second fetch.
        fetches.clear();
        // Binding photo 2 again queues no fetch and already has a drawable, so the earlier result
        // was cached.
        View again = grid.getAdapter().getView(2, null, grid);
        assertTrue(fetches.isEmpty());
        assertNotNull(((ImageView) ((ViewGroup) again).getChildAt(0)).getDrawable());
    }
}
