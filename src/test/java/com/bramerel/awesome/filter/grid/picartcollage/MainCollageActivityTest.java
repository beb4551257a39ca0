/*
 * Drives the home screen under Robolectric with native graphics. Each test builds
 * MainCollageActivity through start(), clicks its views, and reads back through ShadowActivity the
 * intents it started, the results it received and the permissions it asked for. chooseSource opens
 * the image source dialog and returns the picker, and assertEditorOpened then checks the editor
 * intent that the picker's result should produce, so tests call them in that order. Permission
 * grants, JPEG files and media store rows are set up before start().
 */
package com.bramerel.awesome.filter.grid.picartcollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.bramerel.awesome.filter.grid.collage.BitmapUtils;
import com.bramerel.awesome.filter.grid.collage.FragmentHelper;
import com.bramerel.awesome.filter.grid.shapeimage.art.SquareArtActivity;
import com.editlab.photo.editor.studio.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubs.MediaStoreProvider;

/**
 * The home screen: the image source dialog, the gallery and camera results, the storage
 * permission and back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainCollageActivityTest {
    /**
     * Granted to the application in the dialog and back tests and withheld in the rationale test.
     */
    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private Application app;
    /**
     * Set by start() together with shadow, so neither holds anything before a test calls it.
     */
    private MainCollageActivity activity;
    private ShadowActivity shadow;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs before each test, ahead of the gallery test's insert into
        // MediaStore.Images.Media.EXTERNAL_CONTENT_URI and the camera test's query on the output
        // Uri.
        MediaStoreProvider.register();
    }

    private void start() {
        // setup() takes the activity through create, start and resume, so its views are laid out
        // and clickable when this returns.
        activity = Robolectric.buildActivity(MainCollageActivity.class).setup().get();
        shadow = shadowOf(activity);
    }

    /**
     * Solid blue, at quality 90; returns the same file so a caller can build the path and write it
     * in one expression.
     */
    static File writeJpeg(File file, int width, int height) throws Exception {
        // Without the parent directories, FileOutputStream throws when the DCIM folder does not
        // exist yet.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Templates, then one of the dialog's buttons: returns the picker started for a result. */
    private ShadowActivity.IntentForResult chooseSource(int button) {
        activity.findViewById(R.id.btn_templates).performClick();
        View dialog = activity.findViewById(R.id.select_image_container);
        assertEquals(View.VISIBLE, dialog.getVisibility());
        // Choosing a source must hide the dialog before the picker starts, as the next assertion
        // checks.
        activity.findViewById(button).performClick();
        assertEquals(View.GONE, dialog.getVisibility());
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        // A start for a result is also recorded in the plain started list. Removing it here leaves
        // the editor intent as the next one that assertEditorOpened reads.
        shadow.getNextStartedActivity();
        return picker;
    }

    private void assertEditorOpened(String path) {
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(SquareArtActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(path, editor.getStringExtra("selectedImagePath"));
        // The expected size comes from the same BitmapUtils call, so the test holds on any screen
        // density.
        assertEquals(BitmapUtils.getMaxImageSize(activity, 1, 1500f), editor.getIntExtra("MAX_SIZE", 0));
    }

    @Test
    public void startShowsTitleAndButtonsAndStoreOpensTheMarket() {
        start();
        TextView title = activity.findViewById(R.id.txt_fragment_main_title);
        assertEquals(activity.getString(R.string.app_name), title.getText().toString());
        for (int id : new int[] {R.id.btn_grids, R.id.btn_templates, R.id.btn_shapes, R.id.btn_create,
                R.id.btn_mycollages, R.id.btn_store}) {
            // All six home buttons must be visible once the activity has resumed.
            assertTrue(activity.findViewById(id).isShown());
        }
        activity.findViewById(R.id.btn_store).performClick();
        // The store button starts a market details Uri built from the app's own package name.
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadow.getNextStartedActivity().getDataString());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void titleFitsTwoLinesAboveItsMinimumAndTakesItsSizeInSp() {
        start();
        CustomAutoResizeTextView title = activity.findViewById(R.id.txt_fragment_main_title);
        // Two lines let the newline-split text keep a large size instead of shrinking to fit one.
        title.setMaxLines(2);
        title.setText("Photo\nStudio");
        // Two short lines fit the 64 dp (128 px) title well above the 12 sp (24 px) minimum.
        assertTrue(title.getTextSize() > 48);
        // 20 sp is 40 px here; the largest size below it fits.
        title.setTextSize(20f);
        // Zero tolerance, so any change in how the view steps through sizes breaks this.
        assertEquals(39f, title.getTextSize(), 0f);
    }

    @Test
    public void galleryPickOpensTheEditor() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        File photo = writeJpeg(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "photo.jpg"), 300, 200);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, photo.getAbsolutePath());
        // The row's DATA column holds the absolute path, and the activity has to map this content
        // Uri back to that path for the editor.
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        start();

        ShadowActivity.IntentForResult picker = chooseSource(R.id.select_dialog_button_gallery);
        assertEquals(102, picker.requestCode);
        // The started intent carries the actual GET_CONTENT request in EXTRA_INTENT, as a chooser
        // does.
        Intent content = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals("image/*", content.getType());
        // The result comes back under the same request the picker was started with, carrying the
        // content Uri.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertEditorOpened(photo.getAbsolutePath());
    }

    @Test
    public void pickedFileUriGivesItsPath() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // A file Uri bypasses the media store, yet the editor must still get the file's absolute
        // path.
        File photo = writeJpeg(new File(app.getCacheDir(), "file.jpg"), 50, 50);
        start();
        ShadowActivity.IntentForResult picker = chooseSource(R.id.select_dialog_button_gallery);
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEditorOpened(photo.getAbsolutePath());
    }

    @Test
    public void cameraOpensTheEditorOnlyForAnImage() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        start();
        ShadowActivity.IntentForResult camera = chooseSource(R.id.select_dialog_button_camera);
        // The request code is asserted as it stands.
        assertEquals(54, camera.requestCode);
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
        // The platform hands the camera the media store's Uri of the output file; no error shows.
        assertNull(ShadowToast.getLatestToast());
        File pic = new File(Environment.getExternalStorageDirectory(), "pic.jpg");
        // "output" is the key of MediaStore.EXTRA_OUTPUT, where the camera is told to write.
        Uri output = camera.intent.getParcelableExtra("output");
        try (Cursor row = app.getContentResolver().query(output, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            assertTrue(row.moveToFirst());
            // The row behind the output Uri names pic.jpg at the external storage root, the file
            // this test then fills.
            assertEquals(pic.getAbsolutePath(), row.getString(0));
        }
        // Text that cannot decode as an image: a RESULT_OK must not open the editor for it.
        try (FileOutputStream out = new FileOutputStream(pic)) {
            out.write("not an image".getBytes());
        }
        // The camera result carries no data intent, so the activity has to read the output file
        // itself.
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertNull(shadow.getNextStartedActivity());

        // The same result sent again after a real 2000x1000 JPEG is written opens the editor. The
        // image check is made on each result, not once.
        writeJpeg(pic, 2000, 1000);
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEditorOpened(pic.getAbsolutePath());
    }

    @Test
    public void withoutPermissionNothingOpens() {
        // With the rationale flag set and no grant, clicking grids shows a rationale dialog
        // instead of requesting at once.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        start();
        activity.findViewById(R.id.btn_grids).performClick();
        // Runs posted work so that a gallery fragment, if one were added, would already be
        // present.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(FragmentHelper.getGalleryFragment(activity));
        assertNull(shadow.getLastRequestedPermission());
        // The rationale's Ok asks for the permission with the button's request code.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(112, shadow.getLastRequestedPermission().requestCode);
        // Asking alone adds no gallery fragment, because the permission is still not granted.
        assertNull(FragmentHelper.getGalleryFragment(activity));
    }

    @Test
    public void backClosesTheDialogThenNeedsTwoPresses() {
        shadowOf(app).grantPermissions(STORAGE);
        start();
        activity.findViewById(R.id.btn_templates).performClick();
        // The first back only hides the open source dialog and shows no toast.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.select_image_container).getVisibility());
        assertNull(ShadowToast.getLatestToast());

        activity.onBackPressed();
        // With no dialog open, one back shows a hint toast and keeps the activity.
        assertEquals(activity.getString(R.string.save_image_lib_press_back), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // Only the back that follows the toast finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
