package com.bramerel.awesome.filter.grid.collage;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.editlab.photo.editor.studio.R;
import com.bramerel.awesome.filter.grid.canvas.DecorateView;
import com.bramerel.awesome.filter.grid.shape.ShapeDrawer;
import com.bramerel.awesome.filter.grid.stickerlibrary.CustomStickerFrameLayout;
import com.bramerel.awesome.filter.grid.stickerlibrary.StickerGalleryFragment;
import com.bramerel.awesome.filter.grid.stickerlibrary.StickerItem;
import com.bramerel.awesome.filter.grid.stickerlibrary.StickerGridItem;

/**
 * The collage editor. It lays the photos given by media-store id out in a grid on a square, masked
 * by ShapeDrawer with "is_shape", lets the user place stickers over it and saves the result.
 */
public class ArtActivity extends android.support.v7.app.AppCompatActivity implements StickerGalleryFragment.StickerSelectionListener {
    static final String STICKER_FRAGMENT_TAG = "StickerGalleryFragmentTag";

    long[] photoIdList;
    int[] photoOrientationList;
    boolean isShape;
    // Side of the square collage, in pixels of both the bitmap and its view.
    int collageSize;
    Bitmap collageBitmap;
    CustomStickerFrameLayout stickerLayout;
    StickerGalleryFragment stickerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_art);

        Bundle extras = getIntent().getExtras();
        photoIdList = extras.getLongArray("photo_id_list");
        photoOrientationList = extras.getIntArray("photo_orientation_list");
        isShape = extras.getBoolean("is_shape", false);

        // The square fills the width, or the height left above the toolbar when that is smaller.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        collageSize = Math.min(metrics.widthPixels,
                metrics.heightPixels - getResources().getDimensionPixelSize(R.dimen.toolbar_height));
        View collageLayout = findViewById(R.id.art_collage_layout);
        ViewGroup.LayoutParams params = collageLayout.getLayoutParams();
        params.width = collageSize;
        params.height = collageSize;
        collageLayout.setLayoutParams(params);

        collageBitmap = createCollage();
        ((ImageView) findViewById(R.id.art_collage_image)).setImageBitmap(collageBitmap);
        stickerLayout = (CustomStickerFrameLayout) findViewById(R.id.art_sticker_layout);
    }

    /**
     * Draws every photo into its grid cell, cropped to the cell's shape. The last row may hold
     * fewer photos, which then share its width. With isShape only the shape keeps the photos and
     * the rest shows the background.
     */
    Bitmap createCollage() {
        int count = photoIdList.length;
        int columns = (int) Math.ceil(Math.sqrt(count));
        int rows = (count + columns - 1) / columns;
        float cellHeight = collageSize / (float) rows;
        Bitmap photos = Bitmap.createBitmap(collageSize, collageSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photos);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        for (int i = 0; i < count; i++) {
            int row = i / columns;
            int inRow = Math.min(columns, count - row * columns);
            float cellWidth = collageSize / (float) inRow;
            Bitmap photo = loadPhoto(photoIdList[i], photoOrientationList[i], (int) Math.max(cellWidth, cellHeight));
            if (photo == null) {
                continue;
            }
            RectF cell = new RectF((i % columns) * cellWidth, row * cellHeight,
                    (i % columns + 1) * cellWidth, (row + 1) * cellHeight);
            // Crops the middle of the photo to the cell's aspect ratio.
            float scale = Math.max(cell.width() / photo.getWidth(), cell.height() / photo.getHeight());
            int srcWidth = (int) (cell.width() / scale);
            int srcHeight = (int) (cell.height() / scale);
            int left = (photo.getWidth() - srcWidth) / 2;
            int top = (photo.getHeight() - srcHeight) / 2;
            canvas.drawBitmap(photo, new Rect(left, top, left + srcWidth, top + srcHeight), cell, paint);
        }

        Bitmap collage = Bitmap.createBitmap(collageSize, collageSize, Bitmap.Config.ARGB_8888);
        Canvas collageCanvas = new Canvas(collage);
        collageCanvas.drawColor(ContextCompat.getColor(this, R.color.white));
        if (isShape) {
            // The shape is drawn first, then the photos only where it is (SRC_IN).
            Bitmap masked = Bitmap.createBitmap(collageSize, collageSize, Bitmap.Config.ARGB_8888);
            Canvas maskCanvas = new Canvas(masked);
            new ShapeDrawer().drawShape(maskCanvas, collageSize, collageSize, 0, 0, false);
            Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            maskCanvas.drawBitmap(photos, 0, 0, maskPaint);
            photos = masked;
        }
        collageCanvas.drawBitmap(photos, 0, 0, null);
        return collage;
    }

    /**
     * Decodes the photo stored under the given media-store id, sampled down to about size pixels
     * wide and turned by orientation degrees. Returns null if it cannot be found or decoded.
     */
    Bitmap loadPhoto(long id, int orientation, int size) {
        String path = null;
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, MediaStore.Images.Media._ID + "=?",
                new String[]{String.valueOf(id)}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        if (path == null) {
            return null;
        }
        Bitmap bitmap = BitmapUtils.decodeSampled(path, size);
        return bitmap == null ? null : BitmapUtils.rotate(bitmap, orientation);
    }

    public void myClickHandler(View view) {
        int id = view.getId();
        if (id == R.id.art_button_back) {
            finish();
        } else if (id == R.id.art_button_stickers) {
            showStickerGallery();
        } else if (id == R.id.art_button_save) {
            saveCollage();
        }
    }

    void showStickerGallery() {
        FragmentManager fm = getSupportFragmentManager();
        stickerFragment = (StickerGalleryFragment) fm.findFragmentByTag(STICKER_FRAGMENT_TAG);
        if (stickerFragment == null) {
            stickerFragment = new StickerGalleryFragment();
            fm.beginTransaction().add(R.id.art_sticker_fragment_container, stickerFragment, STICKER_FRAGMENT_TAG).commit();
        } else {
            fm.beginTransaction().show(stickerFragment).commit();
        }
        stickerFragment.setCallback(this);
    }

    /**
     * Adds one DecorateView per chosen sticker, a quarter of the collage wide, each on the next
     * spot of a 3 x 3 grid (counted by the stickers already placed), then closes the gallery.
     */
    @Override
    public void onStickersChosen(StickerGridItem[] stickers) {
        float width = stickerLayout.getWidth();
        float height = stickerLayout.getHeight();
        for (StickerGridItem sticker : stickers) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), sticker.resId);
            StickerItem item = new StickerItem(sticker.resId);
            int spot = stickerLayout.getChildCount() % 9;
            float scale = width / 4 / Math.max(bitmap.getWidth(), bitmap.getHeight());
            item.getTransform().setScale(scale, scale);
            item.getTransform().postTranslate((spot % 3 + 0.5f) * width / 3 - bitmap.getWidth() * scale / 2,
                    (spot / 3 + 0.5f) * height / 3 - bitmap.getHeight() * scale / 2);
            stickerLayout.addView(new DecorateView(this, bitmap, item),
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        // Stickers already placed count towards the gallery's limit.
        stickerFragment.updateSelectedCount(stickerLayout.getChildCount());
        getSupportFragmentManager().beginTransaction().hide(stickerFragment).commit();
    }

    /**
     * The gallery cleared its own selection; its header is brought back to the placed stickers
     * and it is closed as after OK, so it rebinds its badges when shown again.
     */
    @Override
    public void onSelectionCleared() {
        stickerFragment.updateSelectedCount(stickerLayout.getChildCount());
        getSupportFragmentManager().beginTransaction().hide(stickerFragment).commit();
    }

    /**
     * Draws the stickers onto a copy of the collage where they are on screen, saves it to the
     * gallery and opens SaveActivity with its path.
     */
    void saveCollage() {
        Bitmap result = collageBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Matrix displayMatrix = new Matrix();
        displayMatrix.setScale(stickerLayout.getWidth() / (float) result.getWidth(),
                stickerLayout.getHeight() / (float) result.getHeight());
        for (int i = 0; i < stickerLayout.getChildCount(); i++) {
            ((DecorateView) stickerLayout.getChildAt(i)).drawOnImage(canvas, displayMatrix);
        }
        SavedImageHelper.saveAndShow(this, result);
    }

    @Override
    public void onBackPressed() {
        // While the sticker gallery shows, back closes it instead of leaving the editor.
        if (stickerFragment != null && stickerFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction().hide(stickerFragment).commit();
        } else {
            super.onBackPressed();
        }
    }
}
