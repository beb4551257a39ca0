/*
 * Exercises EffectFragment, the effects panel that square_art_button_effect opens inside
 * SquareArtActivity: filters, frames, textures, brightness, tilt shift, pro locks and saving.
 * open() writes the given bitmap as PNG, starts the activity, opens the panel and keeps the
 * fragment found by its tag. Tests then click through its lists and read its workBitmap, params,
 * adapters, seek bar and listener directly. tearDown resets the static EffectResources.proEnabled,
 * so a test that switches pro on leaves the next one locked again.
 */
package com.bramerel.awesome.filter.grid.squareartlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bramerel.awesome.filter.grid.shapeimage.art.SquareArtActivity;
import com.editlab.photo.editor.studio.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import stubs.MediaStoreProvider;

/**
 * EffectFragment inside the single-photo editor. Its apply task runs at once here, so each click's
 * result is ready after the main looper idles.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectFragmentTest {
    private Application app;
    private SquareArtActivity activity;
    private EffectFragment fragment;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        MediaStoreProvider.register();
        // Background work submitted through AsyncTask runs on the calling thread, so only posted
        // callbacks remain for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // proEnabled is static and survives between tests in the same run, so it has to be put
        // back here.
        EffectResources.proEnabled = false;
    }

    @Test
    public void filterAndFrameReachTheSavedImage() {
        Bitmap photo = checkerboard(96, 96);
        open(photo);
        click(R.id.button_fx);
        clickItem(R.id.filter_RecyclerView, 1);
        // A copy, because the fragment goes on drawing into workBitmap on later clicks.
        Bitmap gray = fragment.workBitmap.copy(Bitmap.Config.ARGB_8888, false);
        int p = gray.getPixel(4, 4);
        // Equal red, green and blue means filter 1 turns this coloured checkerboard gray.
        assertTrue(Color.red(p) == Color.green(p) && Color.green(p) == Color.blue(p));
        assertNotEquals(photo.getPixel(4, 4), p);
        clickItem(R.id.filter_RecyclerView, 2);
        // Filter 2 gives a result unlike both the gray one and the original photo.
        assertFalse(fragment.workBitmap.sameAs(gray));
        assertFalse(fragment.workBitmap.sameAs(photo));
        click(R.id.button_lib_ok);
        click(R.id.button_frame);
        clickItem(R.id.border_RecyclerView, 1);
        Bitmap frame = BitmapFactory.decodeResource(app.getResources(), EffectResources.frameImages[1]);
        // Exact match between the frame's top-left pixel and a point on the framed photo's left
        // edge at mid-height.
        assertEquals(frame.getPixel(0, 0), fragment.workBitmap.getPixel(1, 48));
        click(R.id.button_lib_ok);

        click(R.id.square_art_button_save);
        Intent next = shadowOf(activity).getNextStartedActivity();
        Bitmap saved = BitmapFactory.decodeFile(next.getStringExtra("imagePath"));
        for (int[] xy : new int[][]{{1, 48}, {20, 20}, {60, 70}}) {
            // The saved file is compared with tolerance, allowing for encoding loss on the way to
            // disk.
            assertClose(fragment.workBitmap.getPixel(xy[0], xy[1]), saved.getPixel(xy[0], xy[1]));
        }
    }

    @Test
    public void filterPickedWhileAnApplyRunsIsAppliedAfterIt() {
        open(checkerboard(60, 60));
        click(R.id.button_fx);
        clickItem(R.id.filter_RecyclerView, 3);
        // The result of filter 3 picked alone, kept as the reference for the clash below.
        Bitmap third = fragment.workBitmap.copy(Bitmap.Config.ARGB_8888, false);
        // The second pick comes before the first pick's apply has handed back its result.
        RecyclerView list = activity.findViewById(R.id.filter_RecyclerView);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        idle();
        // The end state equals filter 3 on its own, so the last pick decides even when an earlier
        // apply is still in flight.
        assertTrue(fragment.workBitmap.sameAs(third));
    }

    @Test
    public void builtInFiltersEachChangeThePhotoDifferently() {
        // Called first because applyEffectById is used here with no fragment or activity behind
        // it.
        EffectFragment.initPaints();
        Bitmap photo = checkerboard(40, 40);
        Set<String> results = new HashSet<>();
        // Ids 1 to 33, each applied to a fresh mutable copy of the same photo.
        for (int id = 1; id < 34; id++) {
            Bitmap bitmap = photo.copy(Bitmap.Config.ARGB_8888, true);
            EffectFragment.applyEffectById(id, bitmap);
            assertFalse("filter " + id, bitmap.sameAs(photo));
            int[] pixels = new int[40 * 40];
            bitmap.getPixels(pixels, 0, 40, 0, 0, 40, 40);
            // HashSet.add returns false for a pixel dump already seen, so no two filters may give
            // identical output.
            assertTrue("filter " + id, results.add(java.util.Arrays.toString(pixels)));
        }
    }

    @Test
    public void lockedItemShowsBuyProAndLeavesThePhoto() {
        Bitmap photo = checkerboard(60, 60);
        open(photo);
        click(R.id.button_fx);
        clickItem(R.id.filter_RecyclerView, 3);
        Bitmap filtered = fragment.workBitmap.copy(Bitmap.Config.ARGB_8888, false);
        // One past freeCount, which this test treats as the first locked position in the list.
        int locked = fragment.filterAdapter.freeCount + 1;

        clickItem(R.id.filter_RecyclerView, locked);
        assertEquals(app.getString(R.string.buy_pro), ShadowToast.getTextOfLatestToast());
        assertEquals(3, fragment.filterAdapter.getSelectedIndex());
        assertEquals(3, fragment.params.filterIndex);
        // A locked click leaves the selection, params.filterIndex and the image exactly as they
        // were after filter 3.
        assertTrue(fragment.workBitmap.sameAs(filtered));

        // The first light filter sits past every free item; only pro applies it.
        int light = EffectResources.filterThumbs.length - 3;
        // Sets the static flag that tearDown clears again.
        fragment.setProEnabled(true);
        clickItem(R.id.filter_RecyclerView, light);
        assertEquals(light, fragment.params.filterIndex);
        assertFalse(fragment.workBitmap.sameAs(photo));
        assertFalse(fragment.workBitmap.sameAs(filtered));
    }

    @Test
    public void brightnessEightyBrightensAndFiftyLeavesThePhoto() {
        Bitmap photo = checkerboard(60, 60);
        open(photo);
        click(R.id.button_brightness);
        slide(80);
        // Brightness 80 makes red at (5, 5) stronger than in the photo.
        assertTrue(Color.red(fragment.workBitmap.getPixel(5, 5)) > Color.red(photo.getPixel(5, 5)));
        slide(50);
        // Brightness 50 must give back the photo bit for bit, because sameAs is exact.
        assertTrue(fragment.workBitmap.sameAs(photo));
    }

    @Test
    public void autoAdjustLiftsADarkPhotoAndResetBringsItBack() {
        Bitmap photo = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        // A uniform dark colour leaves auto adjust an obvious need to brighten.
        photo.eraseColor(Color.rgb(30, 25, 40));
        open(photo);
        click(R.id.button_brightness);
        click(R.id.button_auto_set_parameters);
        assertTrue(fragment.params.getBrightness() > 50);
        // The slider is moved to the value that auto adjust chose.
        assertEquals(fragment.params.getBrightness(), fragment.seekBar.getProgress());
        assertTrue(Color.green(fragment.workBitmap.getPixel(5, 5)) > 25);

        click(R.id.button_lib_ok);
        click(R.id.button_filter_reset);
        assertEquals(50, fragment.params.getBrightness());
        // Reset brings brightness back to 50 and the image back to the exact original.
        assertTrue(fragment.workBitmap.sameAs(photo));
    }

    @Test
    public void cancelUndoesWhatChangedSinceTheToolOpened() {
        Bitmap photo = checkerboard(60, 60);
        open(photo);
        click(R.id.button_texture);
        clickItem(R.id.texture_RecyclerView, 2);
        assertFalse(fragment.workBitmap.sameAs(photo));
        click(R.id.button_lib_cancel);
        // Cancel clears the texture selection to index 0 as well as the pixels.
        assertEquals(0, fragment.textureAdapter.getSelectedIndex());
        assertTrue(fragment.workBitmap.sameAs(photo));
    }

    @Test
    public void tiltShiftBlursAwayFromTheBandAndCancelLeavesThePhoto() {
        Bitmap photo = checkerboard(120, 120);
        open(photo);
        click(R.id.button_tilt_shift);
        click(R.id.tilt_button_linear);
        click(R.id.tilt_cancel);
        // Cancelling removes the tilt fragment and leaves the image untouched.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("my_tilt_fragment"));
        assertTrue(fragment.workBitmap.sameAs(photo));

        click(R.id.button_tilt_shift);
        click(R.id.tilt_button_linear);
        click(R.id.tilt_ok);
        // The band runs across the middle: sharp there, blurred at the top and bottom.
        assertTrue(edges(fragment.workBitmap, 60) > 100);
        assertTrue(edges(fragment.workBitmap, 3) < 40);
        assertTrue(edges(fragment.workBitmap, 116) < 40);

        Bitmap tilted = fragment.workBitmap.copy(Bitmap.Config.ARGB_8888, false);

        // A band dragged in a later session and then cancelled stays where it was.
        click(R.id.button_tilt_shift);
        // The tilt view is the first child the panel puts in its container.
        View tiltView = ((ViewGroup) activity.findViewById(R.id.tilt_view_container)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        tiltView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        tiltView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 150, 0));
        // Drags from y 50 down to y 150, which moves the band in this session.
        tiltView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 150, 0));
        click(R.id.tilt_cancel);
        assertTrue(fragment.workBitmap.sameAs(tilted));

        // The tilt model travels with the rest of the settings.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(fragment.params, 0);
        // Rewinds the parcel so it reads from the start of what was just written.
        parcel.setDataPosition(0);
        FilterParams copy = parcel.readParcelable(FilterParams.class.getClassLoader());
        // differsFrom false means the round-tripped params, tilt model included, match the
        // originals.
        assertFalse(copy.differsFrom(fragment.params));
    }

    @Test
    public void saveWithTiltShiftOpenKeepsTheFilter() {
        open(checkerboard(60, 60));
        click(R.id.button_fx);
        clickItem(R.id.filter_RecyclerView, 1);
        Bitmap gray = fragment.workBitmap.copy(Bitmap.Config.ARGB_8888, false);
        click(R.id.button_lib_ok);
        // Opening the panel repaints the fragment's work bitmap with the unfiltered photo.
        click(R.id.button_tilt_shift);
        // Save is pressed while the tilt panel is still open.
        click(R.id.square_art_button_save);
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(activity).getNextStartedActivity().getStringExtra("imagePath"));
        for (int[] xy : new int[][]{{3, 3}, {9, 3}, {40, 50}}) {
            // The saved file must keep the gray filter despite the repaint noted above.
            assertClose(gray.getPixel(xy[0], xy[1]), saved.getPixel(xy[0], xy[1]));
        }
    }

    private void open(Bitmap photo) {
        File file = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, and MAX_SIZE 1000 exceeds every bitmap used here, so the work
            // bitmap starts equal to the photo. The exact sameAs checks rely on this.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Intent intent = new Intent(app, SquareArtActivity.class);
        intent.putExtra("selectedImagePath", file.getAbsolutePath());
        intent.putExtra("MAX_SIZE", 1000);
        activity = Robolectric.buildActivity(SquareArtActivity.class, intent).setup().get();
        click(R.id.square_art_button_effect);
        // Valid only after the effect button's click has idled, which commits the fragment.
        fragment = (EffectFragment) activity.getSupportFragmentManager().findFragmentByTag("effect_fragment");
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void clickItem(int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.scrollToPosition(position);
        idle();
        // findViewHolderForAdapterPosition is null until the scroll and idle above have bound the
        // row.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Moves the slider as a finger would: the value while dragging, the redraw on release. */
    private void slide(int value) {
        fragment.seekListener.onStartTrackingTouch(fragment.seekBar);
        // Setting progress between start and stop tracking reaches the listener the way a drag
        // would.
        fragment.seekBar.setProgress(value);
        fragment.seekListener.onStopTrackingTouch(fragment.seekBar);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 6-pixel squares of two colours that change across the image. */
    private static Bitmap checkerboard(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Even squares have red 200 and odd squares red 30, so red flips at every 6 px
                // square edge. Green and blue ramp with x and y and stay in 0 to 255 only up to
                // width 196 and height 181.
                boolean even = (x / 6 + y / 6) % 2 == 0;
                bitmap.setPixel(x, y, even ? Color.rgb(200, 180 - y, 40 + x) : Color.rgb(30, 60 + x, 220 - y));
            }
        }
        return bitmap;
    }

    /** Mean difference of red between neighbours along row y, times the square size. */
    private static int edges(Bitmap bitmap, int y) {
        int sum = 0;
        for (int x = 1; x < bitmap.getWidth(); x++) {
            sum += Math.abs(Color.red(bitmap.getPixel(x, y)) - Color.red(bitmap.getPixel(x - 1, y)));
        }
        // On a sharp 120 px row of the checkerboard there are 19 jumps of 170, a sum of 3230, and
        // 3230 * 6 / 119 = 162. A blur pushes this far lower.
        return sum * 6 / (bitmap.getWidth() - 1);
    }

    private static void assertClose(int expected, int actual) {
        // A strict limit below 24 on each colour channel, ignoring alpha.
        assertTrue(Math.abs(Color.red(expected) - Color.red(actual)) < 24
                && Math.abs(Color.green(expected) - Color.green(actual)) < 24
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24);
    }
}
