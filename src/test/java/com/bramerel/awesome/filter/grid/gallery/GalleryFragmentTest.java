/*
 * Tests the saved-images grid shown by the home screen's "My collages" button. setUp saves two
 * images into the app's folder through SavedImageHelper, then rewrites their store rows to fix
 * their order and orientation, and inserts a newer image outside that folder. The tests check
 * which images are listed and in what order, thumbnails decoded upright and sampled down, sharing,
 * deleting after a confirm dialog, the fullscreen viewer and back navigation, and that reusing an
 * ImageView cancels its earlier load. The public loaded helper waits for a background thumbnail
 * load and is shared with SaveActivityTest.
 */
package com.bramerel.awesome.filter.grid.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bramerel.awesome.filter.grid.collage.BitmapUtils;
import com.bramerel.awesome.filter.grid.collage.FragmentHelper;
import com.bramerel.awesome.filter.grid.collage.SavedImageHelper;
import com.bramerel.awesome.filter.grid.picartcollage.MainCollageActivity;
import com.bramerel.awesome.filter.grid.util.ThumbnailLoader;
import com.editlab.photo.editor.studio.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import stubs.MediaStoreProvider;

/**
 * "My collages": the saved-images gallery opened from the home screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryFragmentTest {
  /**
   * Set in setUp before each test.
   */
  private Application app;
  private String older;
  private String newer;

  @Before
  public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
    MediaStoreProvider.register();
    // Two saved images in the app's folder: a big older one, and a newer landscape one the store
    // says is turned by 90 degrees.
    older = save(1000, 1000, Color.RED, 100, 0);
    // The pixels of this 120 x 80 image are landscape; only its store row says it is turned by 90
    // degrees.
    newer = save(120, 80, Color.BLUE, 200, 90);
    // The newest image of all lies outside the folder and must not be listed.
    File other = new File(Environment.getExternalStoragePublicDirectory(
        Environment.DIRECTORY_PICTURES), "Other/outside.jpg");
    other.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(other)) {
      bitmap(50, 50, Color.GREEN).compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    ContentValues values = new ContentValues();
    values.put(MediaStore.Images.Media.DATA, other.getAbsolutePath());
    values.put(MediaStore.Images.Media.DATE_MODIFIED, 300);
    app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
  }

  @Test
  public void myCollagesListsOnlyFolderImagesNewestFirstWithThumbnails() {
    MainCollageActivity activity = openMyCollages();
    RecyclerView grid = activity.findViewById(R.id.rcv_collection);
    // Two cells are listed, because the outside image is left out even though it is the newest.
    assertEquals(2, grid.getAdapter().getItemCount());

    Bitmap first = loaded(thumbnail(grid, 0));
    // The newer image comes first, turned upright by its orientation.
    assertEquals(80, first.getWidth());
    assertEquals(120, first.getHeight());
    // (40, 60) is the middle of the turned thumbnail.
    assertTrue(Color.blue(first.getPixel(40, 60)) > 200);
    Bitmap second = loaded(thumbnail(grid, 1));
    assertTrue(Color.red(second.getPixel(10, 10)) > 200);
    // The big image is sampled down, but not below the thumbnail size.
    int size = BitmapUtils.getThumbnailSize(activity, 1, 1500.0F);
    assertTrue(second.getWidth() < 1000 && second.getWidth() >= size);
  }

  @Test
  public void shareSendsFileAndDeleteAsksThenRemovesRowAndCell() {
    MainCollageActivity activity = openMyCollages();
    RecyclerView grid = activity.findViewById(R.id.rcv_collection);

    // Cell 0 holds the newer image, since the newest is listed first.
    cell(grid, 0).findViewById(R.id.imb_collection_share).performClick();
    Intent sent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, sent.getAction());
    assertEquals(Uri.fromFile(new File(newer)), sent.getParcelableExtra(Intent.EXTRA_STREAM));

    cell(grid, 0).findViewById(R.id.imb_collection_delete).performClick();
    android.support.v7.app.AlertDialog dialog =
        (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    // The store row still exists while the dialog is asking; only the positive button removes it.
    assertEquals(1, rows(newer));
    dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertEquals(0, rows(newer));
    assertEquals(1, rows(older));
    // The grid shrinks to one cell, and the red older image moves up to position 0.
    assertEquals(1, grid.getAdapter().getItemCount());
    assertTrue(Color.red(loaded(thumbnail(grid, 0)).getPixel(10, 10)) > 200);
  }

  @Test
  public void clickOpensFullscreenAtImageAndBackClosesViewThenGallery() {
    MainCollageActivity activity = openMyCollages();
    RecyclerView grid = activity.findViewById(R.id.rcv_collection);

    // Cell 1 is the older image, so the pager must open on item 1.
    thumbnail(grid, 1).performClick();
    idle();
    FullscreenFragment fullscreen = FragmentHelper.getFullscreenFragment(activity);
    assertTrue(fullscreen.isVisible());
    ViewPager pager = fullscreen.getView().findViewById(R.id.vpg_fullscreen_img);
    assertEquals(1, pager.getCurrentItem());

    // Each back press closes one layer: first the fullscreen viewer, then the collection, and the
    // home activity itself stays open.
    activity.onBackPressed();
    idle();
    assertNull(FragmentHelper.getFullscreenFragment(activity));
    assertTrue(FragmentHelper.getCollectionFragment(activity).isShowing());

    activity.onBackPressed();
    idle();
    assertNull(FragmentHelper.getCollectionFragment(activity));
    assertFalse(activity.isFinishing());
  }

  @Test
  public void recycledViewDropsTheStaleLoad() {
    ArrayList<GalleryItem> items = new ArrayList<>();
    items.add(new GalleryItem(app, "", 0, false, 0, 0, older));
    items.add(new GalleryItem(app, "", 0, false, 0, 90, newer));
    CollectionAdapter adapter = new CollectionAdapter(app, items);
    ImageView view = new ImageView(app);

    // While the load runs, the view holds a LoaderDrawable that carries its loader, which is how
    // the stale load is found.
    adapter.loadThumbnail(0, view, items.get(0));
    ThumbnailLoader stale = ((ThumbnailLoader.LoaderDrawable) view.getDrawable()).getLoader();
    // The cell is reused for position 1 before its first image arrives.
    adapter.loadThumbnail(1, view, items.get(1));

    assertTrue(stale.isCancelled());
    // A width of 80 is the newer image turned upright, so the view ends with the load for position
    // 1 and not the 1000 px image.
    assertEquals(80, loaded(view).getWidth());
  }

  private MainCollageActivity openMyCollages() {
    MainCollageActivity activity = Robolectric.setupActivity(MainCollageActivity.class);
    activity.findViewById(R.id.btn_mycollages).performClick();
    idle();
    assertNotNull(FragmentHelper.getCollectionFragment(activity));
    return activity;
  }

  private String save(int width, int height, int color, long date, int orientation) {
    // The path saveToGallery returns is used to find its row by the DATA column and change its
    // date and orientation there.
    String path = SavedImageHelper.saveToGallery(app, bitmap(width, height, color));
    ContentValues values = new ContentValues();
    values.put(MediaStore.Images.Media.DATE_MODIFIED, date);
    values.put(MediaStore.Images.Media.ORIENTATION, orientation);
    app.getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values,
        MediaStore.Images.Media.DATA + "=?", new String[] {path});
    return path;
  }

  private static Bitmap bitmap(int width, int height, int color) {
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(color);
    return bitmap;
  }

  private int rows(String path) {
    // Counts the store rows whose DATA equals the path: 1 while the image is listed, 0 after a
    // delete.
    try (Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        null, MediaStore.Images.Media.DATA + "=?", new String[] {path}, null)) {
      return c.getCount();
    }
  }

  private static View cell(RecyclerView grid, int position) {
    // The position must already be laid out, since the view holder is looked up by its adapter
    // position.
    return grid.findViewHolderForAdapterPosition(position).itemView;
  }

  private static ImageView thumbnail(RecyclerView grid, int position) {
    return cell(grid, position).findViewById(R.id.item_collection_thumbnail);
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Waits for the view's background load to hand over its bitmap. */
  public static Bitmap loaded(ImageView view) {
    // Polls up to 500 times, idling the looper and sleeping 10 ms each time, or about 5 seconds,
    // until the placeholder drawable is replaced.
    for (int i = 0; i < 500 && view.getDrawable() instanceof ThumbnailLoader.LoaderDrawable; i++) {
      idle();
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    // A last idle delivers a result that arrived during the final sleep, and the check after it
    // fails the test if the load never finished.
    idle();
    assertFalse(view.getDrawable() instanceof ThumbnailLoader.LoaderDrawable);
    return ((BitmapDrawable) view.getDrawable()).getBitmap();
  }
}
