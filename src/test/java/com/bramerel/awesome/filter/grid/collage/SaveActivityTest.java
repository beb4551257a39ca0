/*
 * Tests the screen an editor opens after saving. setUp saves a 60 x 40 red bitmap with
 * SavedImageHelper.saveToGallery, and each test opens SaveActivity with the returned path in the
 * "imagePath" extra. The tests cover the preview, the named share buttons when no matching app
 * exists, the generic share intent, the fullscreen viewer's use of the file's EXIF rotation, the
 * home button, and an intent without a path, which makes the activity finish.
 */
package com.bramerel.awesome.filter.grid.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.bramerel.awesome.filter.grid.gallery.FullscreenFragment;
import com.bramerel.awesome.filter.grid.gallery.GalleryFragmentTest;
import com.bramerel.awesome.filter.grid.picartcollage.MainCollageActivity;
import com.editlab.photo.editor.studio.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubs.MediaStoreProvider;

/**
 * The save-and-share screen an editor opens with the path of the image it saved.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveActivityTest {
    private Application app;
    private String path;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        MediaStoreProvider.register();
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // Every test works from this path, so the image on disk and its store row exist before any
        // activity starts.
        path = SavedImageHelper.saveToGallery(app, bitmap);
    }

    @Test
    public void showsImageAndEachShareButtonActs() {
        SaveActivity activity = open(path);
        ImageView preview = activity.findViewById(R.id.imvSaveImage);
        // A width of 60 shows the preview holds the full saved bitmap, not a scaled-down copy.
        assertEquals(60, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());

        // No sharing app is installed: each button names its own missing app.
        shadowOf(app).checkActivities(true);
        int[][] buttons = {
            {R.id.share_image_whatsapp, R.string.no_whatsapp_app},
            {R.id.share_image_instagram, R.string.no_instagram_app},
            {R.id.share_image_facebook, R.string.no_face_app},
            {R.id.share_image_twitter, R.string.save_image_no_twitter_app}};
        for (int[] button : buttons) {
            activity.findViewById(button[0]).performClick();
            assertEquals(app.getString(button[1]), ShadowToast.getTextOfLatestToast());
        }

        // Checking is turned off again so the generic share intent is recorded, and older recorded
        // intents are cleared so the next one read is this share.
        shadowOf(app).checkActivities(false);
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.share_image_more).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The image is shared as a file URI for the saved path.
        assertEquals(Uri.fromFile(new File(path)), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void fullscreenShowsImageTurnedByItsExifAndBackClosesIt() throws Exception {
        ExifInterface exif = new ExifInterface(path);
        // The rotation tag is written into the file itself before the activity opens it, so only
        // the EXIF data can turn the image.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION,
                String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        SaveActivity activity = open(path);

        activity.findViewById(R.id.btn_freestyle).performClick();
        idle();
        FullscreenFragment fullscreen = FragmentHelper.getFullscreenFragment(activity);
        ViewPager pager = fullscreen.getView().findViewById(R.id.vpg_fullscreen_img);
        ImageView page = pager.getChildAt(0).findViewById(R.id.imv_fullscreen_content);
        // The fullscreen page loads in the background, so the helper waits for its bitmap.
        Bitmap shown = GalleryFragmentTest.loaded(page);
        // A 60 x 40 image turned 90 degrees is shown 40 wide and 60 tall.
        assertEquals(40, shown.getWidth());
        assertEquals(60, shown.getHeight());

        // Back first closes the fullscreen viewer and leaves the activity running.
        activity.onBackPressed();
        idle();
        assertNull(FragmentHelper.getFullscreenFragment(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void homeReturnsToMainCollageActivity() {
        SaveActivity activity = open(path);
        activity.findViewById(R.id.menu_home).performClick();

        assertTrue(activity.isFinishing());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainCollageActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP is set on the intent for the home screen, and the save screen finishes.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void extrasWithoutImagePathFinish() {
        Intent intent = new Intent(app, SaveActivity.class).putExtra("twitter_message", "hi");
        // Only onCreate is run, which is enough for the activity to finish when the path extra is
        // absent.
        SaveActivity activity = Robolectric.buildActivity(SaveActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
    }

    private SaveActivity open(String imagePath) {
        Intent intent = new Intent(app, SaveActivity.class).putExtra("imagePath", imagePath);
        return Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
