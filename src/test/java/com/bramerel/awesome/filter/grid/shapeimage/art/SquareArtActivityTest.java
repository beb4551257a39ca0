/*
 * Opens SquareArtActivity with an intent naming a JPEG on disk and a MAX_SIZE, clicks its tools,
 * and checks either the activity's photo field or the file handed to SaveActivity. Test photos are
 * two-colour images from photo() and twoColours(), so the colour at a point shows where the photo
 * landed; assertColor allows for JPEG loss. click and clickItem idle the main looper after each
 * touch, so fragment transactions and posted work finish before the next step. Each test starts
 * with the storage permission granted and the media store provider registered.
 */
package com.bramerel.awesome.filter.grid.shapeimage.art;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bramerel.awesome.filter.grid.collage.SaveActivity;
import com.bramerel.awesome.filter.grid.pattern.ColorGridAdapter;
import com.bramerel.awesome.filter.grid.pattern.PatternDetailFragment;
import com.editlab.photo.editor.studio.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubs.MediaStoreProvider;

/**
 * The single-photo editor as the home screen opens it: extras selectedImagePath and MAX_SIZE.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SquareArtActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted before any activity is built, so the editor can reach storage from its first
        // lifecycle call.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        MediaStoreProvider.register();
    }

    @Test
    public void colourBackgroundIsSavedAroundThePhoto() {
        SquareArtActivity activity = open(photo("photo.jpg", 200, 100, Color.RED, Color.BLUE), 1500);
        click(activity, R.id.square_art_button_background);
        // Tab 1 then item 10 is taken to be the plain colour list, as the check against
        // ColorGridAdapter.colors[10] below bears out.
        clickItem(activity, R.id.square_art_pattern_tabs, 1);
        clickItem(activity, R.id.square_art_pattern_grid, 10);

        click(activity, R.id.square_art_button_save);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Save hands off to SaveActivity with the written file's path under imagePath.
        assertEquals(SaveActivity.class.getName(), next.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(next.getStringExtra("imagePath"));
        // The 200x100 photo on a 200x200 square at scale 1 fills rows 50 to 150. Rows 20 and 180
        // are background, and x 50 and x 150 fall in its red and blue halves.
        assertEquals(200, saved.getWidth());
        assertEquals(200, saved.getHeight());
        // The photo is fitted in the middle band; the colour fills above and below it.
        assertColor(ColorGridAdapter.colors[10], saved.getPixel(100, 20));
        assertColor(ColorGridAdapter.colors[10], saved.getPixel(100, 180));
        assertColor(Color.RED, saved.getPixel(50, 100));
        assertColor(Color.BLUE, saved.getPixel(150, 100));
    }

    @Test
    public void squareRatioCropCutsTheMiddleSquare() {
        SquareArtActivity activity = open(photo("photo.jpg", 200, 100, Color.RED, Color.BLUE), 1500);
        click(activity, R.id.square_art_button_crop);
        // button2 chooses the square ratio, as the equal sides checked below show.
        click(activity, R.id.button2);
        click(activity, R.id.button_ok);

        // OK must also remove the crop fragment, not only change the photo.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("crop_fragment"));
        Bitmap photo = activity.photo;
        assertEquals(photo.getWidth(), photo.getHeight());
        // The side is near 100, the photo's height, with 2 px allowed for rounding between view
        // and bitmap scale.
        assertTrue(Math.abs(photo.getWidth() - 100) <= 2);
        // The middle square of a 200x100 photo spans x 50 to 150, so its left part is still red
        // and its right part blue.
        assertColor(Color.RED, photo.getPixel(10, 50));
        assertColor(Color.BLUE, photo.getPixel(photo.getWidth() - 10, 50));
    }

    @Test
    public void cropKeepsItsRatioWhenTheUserComesBack() {
        ActivityController<SquareArtActivity> controller = Robolectric.buildActivity(SquareArtActivity.class,
                intent(photo("photo.jpg", 200, 100, Color.RED, Color.BLUE), 1500)).setup();
        SquareArtActivity activity = controller.get();
        click(activity, R.id.square_art_button_crop);
        click(activity, R.id.button2);
        // A full stop and restart cycle with the crop open. The container must still hold exactly
        // one crop view, and OK must still give a square.
        controller.pause().stop().restart().start().resume();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.crop_view_container)).getChildCount());

        click(activity, R.id.button_ok);
        assertEquals(activity.photo.getWidth(), activity.photo.getHeight());
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp-mdpi")
    public void untouchedFreeCropKeepsTheWholePhoto() {
        // Shown at scale 0.3, the 342 px height rounds to 103 px, which reads back as 343.
        SquareArtActivity activity = open(photo("photo.jpg", 1000, 342, Color.RED, Color.BLUE), 1500);
        click(activity, R.id.square_art_button_crop);
        click(activity, R.id.button_apply_action);

        // The result must be exactly 1000x342 and not 343, despite the rounding traced in the
        // comment above.
        assertEquals(1000, activity.photo.getWidth());
        assertEquals(342, activity.photo.getHeight());
    }

    @Test
    public void galleryImagePickedForTheBackgroundIsSavedAroundThePhoto() {
        SquareArtActivity activity = open(photo("photo.jpg", 200, 100, Color.RED, Color.BLUE), 1500);
        click(activity, R.id.square_art_button_background);
        click(activity, R.id.square_art_button_background_gallery);
        // The background gallery button starts a picker for a result, and its result is delivered
        // back under that intent.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        File green = photo("green.jpg", 100, 100, Color.GREEN, Color.GREEN);
        // A file Uri to a 100x100 green JPEG stands in for the picked image.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(green)));

        click(activity, R.id.square_art_button_save);
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(activity).getNextStartedActivity().getStringExtra("imagePath"));
        // Green above the photo and red inside it: the picked image is the background, drawn
        // behind the photo.
        assertColor(Color.GREEN, saved.getPixel(100, 20));
        assertColor(Color.RED, saved.getPixel(50, 100));
    }

    @Test
    public void downloadedPatternIsTiledBehindThePhoto() throws Exception {
        // A downloaded set: its tab icon and one 40 px tile, green on the left, magenta on the right.
        File set = PatternDetailFragment.getPatternDir(app, "set1");
        set.mkdirs();
        write(twoColours(20, 20, Color.GRAY, Color.GRAY), new File(set, "pattern_icon.png"));
        // Green fills x 0 to 19 and magenta x 20 to 39 of each tile.
        write(twoColours(40, 40, Color.GREEN, Color.MAGENTA), new File(set, "tile.png"));
        // A 1080 px square draws the tile at its own size.
        SquareArtActivity activity = open(photo("photo.jpg", 1080, 540, Color.GRAY, Color.GRAY), 1500);

        click(activity, R.id.square_art_button_background);
        // Tab 2 is taken to be this downloaded set, and item 0 its single tile.
        clickItem(activity, R.id.square_art_pattern_tabs, 2);
        clickItem(activity, R.id.square_art_pattern_grid, 0);
        click(activity, R.id.square_art_button_save);

        Bitmap saved = BitmapFactory.decodeFile(shadowOf(activity).getNextStartedActivity().getStringExtra("imagePath"));
        // Along row 10, each 40 px period must start green: x 10, 50, 90 are green and x 30, 70,
        // 110 magenta. That only holds if tiles start at x 0 without scaling.
        for (int x = 10; x < 1080; x += 40) {
            assertColor(Color.GREEN, saved.getPixel(x, 10));
            assertColor(Color.MAGENTA, saved.getPixel(x + 20, 10));
        }
        // The square's centre is the gray photo, so the tiles lie only behind it.
        assertColor(Color.GRAY, saved.getPixel(540, 540));
    }

    @Test
    public void photoIsSampledUnderMaxSizeAndTurnedUpright() throws Exception {
        File file = photo("turned.jpg", 400, 200, Color.RED, Color.BLUE);
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        // Only the orientation tag is rewritten. The pixels stay 400x200 landscape, so only code
        // that reads the tag can make the photo portrait.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        Bitmap photo = open(file, 150).photo;
        // 400x200 halved twice fits 150, then a quarter turn clockwise puts the red half on top.
        assertEquals(50, photo.getWidth());
        assertEquals(100, photo.getHeight());
        assertColor(Color.RED, photo.getPixel(25, 10));
        assertColor(Color.BLUE, photo.getPixel(25, 90));
    }

    @Test
    public void fileThatIsNoImageEndsInToast() throws Exception {
        File file = new File(app.getCacheDir(), "notes.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Text bytes under a .jpg name, so decoding fails.
            out.write("not an image".getBytes());
        }
        SquareArtActivity activity = open(file, 1500);
        // A photo that cannot be decoded must end in a toast and finishing, not an empty editor.
        assertEquals(app.getString(R.string.square_art_cannot_open), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesTheOpenToolBeforeLeaving() {
        SquareArtActivity activity = open(photo("photo.jpg", 200, 100, Color.RED, Color.BLUE), 1500);
        View panel = activity.findViewById(R.id.square_art_background_panel);
        click(activity, R.id.square_art_button_background);
        assertEquals(View.VISIBLE, panel.getVisibility());

        activity.onBackPressed();
        // The first back only hides the background panel; the activity stays.
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(activity.isFinishing());

        click(activity, R.id.square_art_button_crop);
        activity.onBackPressed();
        // Idling lets the fragment transaction that closes the crop run.
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("crop_fragment"));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // With no tool open, back leaves the editor.
        assertTrue(activity.isFinishing());
    }

    private SquareArtActivity open(File file, int maxSize) {
        // setup() runs the whole start lifecycle, so decoding, sampling and the cannot-open toast
        // have already happened when this returns.
        return Robolectric.buildActivity(SquareArtActivity.class, intent(file, maxSize)).setup().get();
    }

    private Intent intent(File file, int maxSize) {
        Intent intent = new Intent(app, SquareArtActivity.class);
        intent.putExtra("selectedImagePath", file.getAbsolutePath());
        intent.putExtra("isSession", false);
        intent.putExtra("MAX_SIZE", maxSize);
        return intent;
    }

    private static void click(SquareArtActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Without idling, fragment commits and posted work from the click would not yet have run
        // when the next assertion reads state.
        idle();
    }

    private static void clickItem(SquareArtActivity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // Scrolling then idling lays out the row. findViewHolderForAdapterPosition returns null
        // for a position that is not bound.
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A JPEG whose left half is one colour and right half another.
     */
    private File photo(String name, int w, int h, int left, int right) {
        File file = new File(app.getCacheDir(), name);
        Bitmap bitmap = twoColours(w, h, left, right);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps the halves close to their colours, but checks still allow for JPEG
            // loss.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            // A checked failure is rethrown unchecked, so callers need no throws clause.
            throw new AssertionError(e);
        }
        return file;
    }

    private static Bitmap twoColours(int w, int h, int left, int right) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(left);
        Paint paint = new Paint();
        paint.setColor(right);
        // The right half starts at w / 2 with integer division, so for odd w the left colour gets
        // one column fewer. For w 5, that is 2 columns against 3.
        new Canvas(bitmap).drawRect(w / 2, 0, w, h, paint);
        return bitmap;
    }

    private static void write(Bitmap bitmap, File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so pattern files decode to exactly these colours.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void assertColor(int expected, int actual) {
        // The largest difference over red, green and blue, ignoring alpha. For expected #FF0000
        // and actual #F00A05 it is max(15, 10, 5) = 15, which passes the 24 limit.
        int d = Math.max(Math.abs(Color.red(expected) - Color.red(actual)),
                Math.max(Math.abs(Color.green(expected) - Color.green(actual)),
                        Math.abs(Color.blue(expected) - Color.blue(actual))));
        assertTrue(String.format("expected #%06X, got #%06X", expected & 0xFFFFFF, actual & 0xFFFFFF), d <= 24);
    }
}
