/*
 * Drives the collage editor under Robolectric with native drawing, so pixels can be read back.
 * Each test stores small two-colour JPEGs in the stub media store and starts the editor through
 * open with their ids and orientations. It then checks colours in the drawn window through
 * collagePixel, or in the saved file. Stickers are added through the gallery fragment that the
 * stickers button shows, and gestures are sent to the sticker layout as MotionEvents built by
 * touch. The main looper is idled after each click that posts work, so fragment transactions and
 * layout have run before anything is asserted.
 */
package com.bramerel.awesome.filter.grid.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bramerel.awesome.filter.grid.canvas.DecorateView;
import com.bramerel.awesome.filter.grid.stickerlibrary.CustomStickerFrameLayout;
import com.bramerel.awesome.filter.grid.stickerlibrary.StickerGalleryFragment;
import com.editlab.photo.editor.studio.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import stubs.MediaStoreProvider;

/**
 * The collage editor as the picker opens it: photos from the media store, stickers, save.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtActivityTest {
    private static final int BLUE = Color.BLUE;
    private static final int GREEN = Color.GREEN;
    // Colours of the first two accessory stickers and the second cat-face sticker.
    private static final int ACCESSORY_1 = 0xFFE53935;
    private static final int ACCESSORY_2 = 0xFFFF8A80;
    private static final int CAT_FACE_2 = 0xFFFFCC80;
    /**
     * Set in setUp before each test and used for resources, permissions and the content resolver.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted before any activity starts, so a check for this permission in the editor or its
        // save step finds it granted.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        // Points MediaStore URIs at the stub provider, so the rows inserted by insertPhoto are
        // what the editor looks up by id.
        MediaStoreProvider.register();
    }

    @Test
    public void twoPhotosGetTwoCellsAndADraggedStickerIsSavedAtItsNewPlace() throws Exception {
        // Each photo is a single colour because its top and bottom colours match, so any pixel of
        // its cell shows that colour.
        ArtActivity activity = open(false, new long[]{insertPhoto(BLUE, BLUE, 0), insertPhoto(GREEN, GREEN, 0)}, new int[]{0, 0});
        // The collage is square with this side in pixels, and every position below is a fraction
        // of it.
        int size = activity.collageSize;
        // With two photos the cells lie side by side: for a size of 600, (150, 300) is the middle
        // of the left cell and (450, 300) the middle of the right.
        assertColor(BLUE, collagePixel(activity, size / 4, size / 2));
        assertColor(GREEN, collagePixel(activity, 3 * size / 4, size / 2));

        // Two stickers of the first group, one of the second.
        StickerGalleryFragment gallery = openGallery(activity);
        clickSticker(gallery, 0);
        clickSticker(gallery, 1);
        ListView groups = gallery.getView().findViewById(R.id.sticker_nav_drawer);
        groups.performItemClick(null, 2, 0);
        // Switching group rebuilds the grid's cells, so the looper must run before the next click
        // can find them.
        idle();
        clickSticker(gallery, 1);
        // OK moves the picked stickers into the editor's sticker layout and hides the gallery,
        // which the assertions below check.
        gallery.getView().findViewById(R.id.sticker_gallery_ok).performClick();
        idle();

        CustomStickerFrameLayout stickers = activity.findViewById(R.id.art_sticker_layout);
        assertEquals(3, stickers.getChildCount());
        assertTrue(gallery.isHidden());
        // They take the first three spots of a 3 x 3 grid.
        assertColor(ACCESSORY_1, collagePixel(activity, size / 6, size / 6));
        assertColor(ACCESSORY_2, collagePixel(activity, size / 2, size / 6));
        assertColor(CAT_FACE_2, collagePixel(activity, 5 * size / 6, size / 6));

        // A drag from the first sticker moves it to the middle; the saved JPEG has it there.
        touch(stickers, MotionEvent.ACTION_DOWN, size / 6f, size / 6f);
        touch(stickers, MotionEvent.ACTION_MOVE, size / 2f, size / 2f);
        touch(stickers, MotionEvent.ACTION_UP, size / 2f, size / 2f);
        activity.findViewById(R.id.art_button_save).performClick();
        // Robolectric records the intent the save click started instead of launching it.
        Intent saved = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), saved.getComponent().getClassName());
        String path = saved.getStringExtra("imagePath");
        assertTrue(path.contains(app.getString(R.string.directory)));
        Bitmap image = BitmapFactory.decodeFile(path);
        // The saved image has the collage's own width, not the screen's.
        assertEquals(size, image.getWidth());
        assertColor(ACCESSORY_1, image.getPixel(size / 2, size / 2));
        // The first sticker's old spot shows the blue photo again, while the third sticker has not
        // moved.
        assertColor(BLUE, image.getPixel(size / 6, size / 6));
        assertColor(CAT_FACE_2, image.getPixel(5 * size / 6, size / 6));
    }

    @Test
    public void shapeLeavesTheOutsideAsBackground() throws Exception {
        // With is_shape set, the photo is drawn only inside a shape, and the rest of the collage
        // stays white.
        ArtActivity activity = open(true, new long[]{insertPhoto(BLUE, BLUE, 0)}, new int[]{0});
        int size = activity.collageSize;
        // Points 3 px in from two opposite corners fall outside the shape, while a point at the
        // top middle, a twentieth of the side down, falls inside.
        assertColor(Color.WHITE, collagePixel(activity, 3, 3));
        assertColor(Color.WHITE, collagePixel(activity, size - 3, size - 3));
        assertColor(BLUE, collagePixel(activity, size / 2, size / 20));
    }

    @Test
    public void photoIsTurnedByItsOrientation() throws Exception {
        // Green above blue, turned 90 degrees clockwise: blue on the left, green on the right.
        ArtActivity activity = open(false, new long[]{insertPhoto(GREEN, BLUE, 90)}, new int[]{90});
        int size = activity.collageSize;
        assertColor(BLUE, collagePixel(activity, size / 4, size / 2));
        assertColor(GREEN, collagePixel(activity, 3 * size / 4, size / 2));
    }

    @Test
    public void placedStickersCountTowardsTheLimitOfTwelve() throws Exception {
        ArtActivity activity = open(false, new long[]{insertPhoto(BLUE, BLUE, 0)}, new int[]{0});
        StickerGalleryFragment gallery = openGallery(activity);
        // Three stickers are placed and confirmed first, so they must still count when the gallery
        // is opened again.
        for (int i = 0; i < 3; i++) {
            clickSticker(gallery, i);
        }
        gallery.getView().findViewById(R.id.sticker_gallery_ok).performClick();
        idle();

        gallery = openGallery(activity);
        ListView groups = gallery.getView().findViewById(R.id.sticker_nav_drawer);
        // Three more groups with three stickers each bring the total to 3 + 9 = 12, which is
        // exactly the limit.
        for (int group = 2; group <= 4; group++) {
            groups.performItemClick(null, group, 0);
            idle();
            for (int i = 0; i < 3; i++) {
                clickSticker(gallery, i);
            }
        }
        // Reaching the limit alone shows no dialog; only an attempt to go past it does.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The 13th sticker is refused with the limit dialog.
        groups.performItemClick(null, 5, 0);
        idle();
        clickSticker(gallery, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.sticker_choose_limit, 12), shadowOf(dialog).getMessage().toString());
        TextView header = gallery.getView().findViewById(R.id.textView_header);
        // The header counts placed stickers together with new picks.
        assertTrue(header.getText().toString().startsWith("12/12"));
    }

    @Test
    public void menuWithTheDrawerOpenClearsThePicksAndClosesTheGallery() throws Exception {
        ArtActivity activity = open(false, new long[]{insertPhoto(BLUE, BLUE, 0)}, new int[]{0});
        StickerGalleryFragment gallery = openGallery(activity);
        clickSticker(gallery, 0);
        clickSticker(gallery, 1);
        // The drawer as it stands once its slide has ended (frames are not drawn here).
        DrawerLayout drawer = gallery.getView().findViewById(R.id.layout_gallery_fragment_drawer);
        drawer.openDrawer(Gravity.LEFT, false);
        // The menu button is pressed while the drawer is open, which is the case under test.
        gallery.getView().findViewById(R.id.imb_fragment_sticker_menu).performClick();
        idle();
        assertTrue(gallery.isHidden());
        // The two picks were never confirmed, so nothing is placed.
        assertEquals(0, ((CustomStickerFrameLayout) activity.findViewById(R.id.art_sticker_layout)).getChildCount());

        gallery = openGallery(activity);
        TextView header = gallery.getView().findViewById(R.id.textView_header);
        // After the gallery is reopened, both the counter and each cell's selection mark show that
        // the earlier picks are gone.
        assertTrue(header.getText().toString().startsWith("0/12"));
        GridView grid = gallery.getView().findViewById(R.id.gridView);
        assertEquals(View.INVISIBLE, grid.getChildAt(0).findViewById(R.id.image_view_item_selected).getVisibility());
    }

    @Test
    public void twoFingersScaleAndTurnAStickerAndTouchesBesideItPassThrough() throws Exception {
        ArtActivity activity = open(false, new long[]{insertPhoto(BLUE, BLUE, 0)}, new int[]{0});
        StickerGalleryFragment gallery = openGallery(activity);
        clickSticker(gallery, 1);
        gallery.getView().findViewById(R.id.sticker_gallery_ok).performClick();
        idle();
        CustomStickerFrameLayout stickers = activity.findViewById(R.id.art_sticker_layout);
        // The only child is the one sticker just placed, in the first grid spot, whose centre is
        // c.
        DecorateView sticker = (DecorateView) stickers.getChildAt(0);
        float c = activity.collageSize / 6f;
        float half = activity.collageSize / 8f;
        // Taking half as half the sticker's side, a point 2 px inside its lower-right corner must
        // still score as a hit, where -1 means a miss.
        assertTrue(sticker.touchScore(c + half - 2, c + half - 2) > -1);

        // The collage centre (3c, 3c) lies outside the sticker, so the layout does not take the
        // touch and it reaches the views below.
        assertFalse(touch(stickers, MotionEvent.ACTION_DOWN, 3 * c, 3 * c));
        assertEquals(-1f, sticker.touchScore(3 * c, 3 * c), 0f);

        // The fingers go from 20 px apart on a row to 40 px apart on the diagonal around the
        // centre: twice the size, turned 45 degrees.
        float d = (float) (20 / Math.sqrt(2));
        touch(stickers, MotionEvent.ACTION_DOWN, c - 10, c);
        // The second finger's pointer index is shifted into the action, as Android encodes
        // multi-touch down and up events.
        touch(stickers, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c - 10, c, c + 10, c);
        touch(stickers, MotionEvent.ACTION_MOVE, c - d, c - d, c + d, c + d);
        touch(stickers, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c - d, c - d, c + d, c + d);
        touch(stickers, MotionEvent.ACTION_UP, c - d, c - d);

        // The sticker's centre scores 1 here.
        assertEquals(1f, sticker.touchScore(c, c), 0.01f);
        // A corner of the doubled square now points along the row; its old corner is outside.
        assertTrue(sticker.touchScore(c + 2.5f * half, c) > -1);
        assertEquals(-1f, sticker.touchScore(c + 1.8f * half, c + 1.8f * half), 0f);
    }

    /**
     * Passes the photos through the same extras the picker sends, and runs create, start and
     * resume before idling, so the first layout and load have finished when it returns.
     */
    private ArtActivity open(boolean isShape, long[] ids, int[] orientations) {
        Intent intent = new Intent(app, ArtActivity.class);
        intent.putExtra("photo_id_list", ids);
        intent.putExtra("photo_orientation_list", orientations);
        intent.putExtra("is_scrap_book", false);
        intent.putExtra("is_shape", isShape);
        ArtActivity activity = Robolectric.buildActivity(ArtActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Writes a 64 x 64 JPEG, top half one colour and bottom half another, into the media store. */
    private long insertPhoto(int top, int bottom, int orientation) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(0, 0, 64, 32);
        canvas.drawColor(top);
        // REPLACE swaps the clip for the bottom half. Intersecting it with the top-half clip would
        // leave an empty area, and the second colour would never be drawn.
        canvas.clipRect(0, 32, 64, 64, android.graphics.Region.Op.REPLACE);
        canvas.drawColor(bottom);
        File file = File.createTempFile("photo", ".jpg", app.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        // Only the store row carries the angle; the JPEG is written unturned, so any turning seen
        // in the collage comes from this column.
        values.put(MediaStore.Images.Media.ORIENTATION, orientation);
        // The id is the last segment of the URI the insert returns.
        return ContentUris.parseId(app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
    }

    private StickerGalleryFragment openGallery(ArtActivity activity) {
        activity.findViewById(R.id.art_button_stickers).performClick();
        idle();
        // The stickers button shows the fragment, and it is looked up by the editor's tag once the
        // looper has run the transaction.
        return (StickerGalleryFragment) activity.getSupportFragmentManager().findFragmentByTag(ArtActivity.STICKER_FRAGMENT_TAG);
    }

    private void clickSticker(StickerGalleryFragment gallery, int position) {
        GridView grid = gallery.getView().findViewById(R.id.gridView);
        // The cell view, its position and an id equal to the position are passed in, as a real
        // click on the grid item would.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    /** Reads the screen pixel at a point of the collage. */
    private int collagePixel(ArtActivity activity, int x, int y) {
        // Draws the whole window into a fresh bitmap on each call, then offsets the point by the
        // collage layout's place in the window, so x and y are relative to the collage.
        View decor = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        int[] at = new int[2];
        activity.findViewById(R.id.art_collage_layout).getLocationInWindow(at);
        return screen.getPixel(at[0] + x, at[1] + y);
    }

    /** Sends a touch with one or two pointers (x, y pairs) to the view. */
    private boolean touch(View view, int action, float... xy) {
        // x, y pairs give the pointer count, and an odd trailing value is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal their indices, so the index shifted into a pointer action names
            // the same pointer.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down and event times are both now. Meta state, button state, device, edge flags, source
        // and flags are 0, and both precisions are 1.
        MotionEvent event = MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        // The result shows whether the view consumed the event, which the pass-through check
        // relies on.
        boolean handled = view.dispatchTouchEvent(event);
        event.recycle();
        return handled;
    }

    private static void idle() {
        // Runs every task queued on the main looper, including posted fragment transactions and
        // callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertColor(int expected, int actual) {
        // Takes the largest difference of the red, green and blue channels and ignores alpha; a
        // difference of up to 24 per channel allows for JPEG coding and scaling.
        int diff = Math.max(Math.abs(Color.red(expected) - Color.red(actual)),
                Math.max(Math.abs(Color.green(expected) - Color.green(actual)), Math.abs(Color.blue(expected) - Color.blue(actual))));
        assertTrue(String.format("expected %08X but was %08X", expected, actual), diff <= 24);
    }
}
