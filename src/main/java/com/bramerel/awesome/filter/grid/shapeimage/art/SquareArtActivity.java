package com.bramerel.awesome.filter.grid.shapeimage.art;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bramerel.awesome.filter.grid.collage.SavedImageHelper;
import com.bramerel.awesome.filter.grid.crop.BitmapLoader;
import com.bramerel.awesome.filter.grid.crop.CropFragment;
import com.bramerel.awesome.filter.grid.pattern.ColorGridAdapter;
import com.bramerel.awesome.filter.grid.pattern.PatternPanelController;
import com.bramerel.awesome.filter.grid.squareartlibrary.EffectFragment;
import com.editlab.photo.editor.studio.R;

/**
 * Single-photo editor. Shows the photo from the "selectedImagePath" extra, decoded no larger than
 * "MAX_SIZE", fitted in a square over a background, with effects, crop and background tools. Save
 * writes the square at the photo's full size and opens SaveActivity on it.
 */
public class SquareArtActivity extends AppCompatActivity {

    /**
     * Request code of the gallery pick that supplies a background image.
     */
    static final int REQUEST_BACKGROUND_IMAGE = 21;
    /**
     * A pattern tile keeps its pixel size on a square this wide and scales with the square
     * otherwise, so the screen and the saved image show the same number of tiles.
     */
    static final float PATTERN_SQUARE_SIZE = 1080f;

    /**
     * The decoded photo; crop replaces it with the cut part.
     */
    Bitmap photo;
    /**
     * A copy of the effect fragment's latest finished result for photo, or null until one
     * arrives. It is drawn and saved in place of photo; the fragment reuses its own bitmap.
     */
    Bitmap effectBitmap;
    /**
     * Fills the square first. White stands for "no background".
     */
    int backgroundColor = Color.WHITE;
    /**
     * Tiled over backgroundColor when set.
     */
    Bitmap patternBitmap;
    /**
     * Scaled to cover the whole square when set. PatternPanelController recycles it when the next
     * image is picked.
     */
    Bitmap backgroundImage;
    SquareView squareView;
    View effectContainer;
    View backgroundPanel;
    EffectFragment effectFragment;
    CropFragment cropFragment;
    PatternPanelController patternPanelController;
    final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int maxSize = intent.getIntExtra("MAX_SIZE", BitmapLoader.getMaxSize(this));
        photo = BitmapLoader.decodeBitmap(intent.getStringExtra("selectedImagePath"), maxSize,
                new int[1], new int[1]);
        if (photo == null) {
            Toast.makeText(this, R.string.square_art_cannot_open, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        setContentView(R.layout.activity_square_art);
        squareView = new SquareView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        ((FrameLayout) findViewById(R.id.square_art_view_container)).addView(squareView, params);
        effectContainer = findViewById(R.id.square_art_effect_container);
        backgroundPanel = findViewById(R.id.square_art_background_panel);
    }

    /**
     * Handles this screen's buttons and hands every other id to the effect fragment, whose layout
     * names this method in android:onClick.
     */
    public void myClickHandler(View v) {
        int id = v.getId();
        if (id == R.id.square_art_button_effect) {
            toggleEffects();
        } else if (id == R.id.square_art_button_crop) {
            openCrop();
        } else if (id == R.id.square_art_button_background) {
            toggleBackgroundPanel();
        } else if (id == R.id.square_art_button_save) {
            save();
        } else if (id == R.id.square_art_button_background_gallery) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, null), REQUEST_BACKGROUND_IMAGE);
        } else if (effectFragment != null) {
            effectFragment.myClickHandler(id);
        }
    }

    /**
     * The effect fragment is created on first use and then only shown and hidden, so its settings
     * stay.
     */
    void toggleEffects() {
        if (effectContainer.getVisibility() == View.VISIBLE) {
            effectContainer.setVisibility(View.GONE);
            return;
        }
        backgroundPanel.setVisibility(View.GONE);
        if (effectFragment == null) {
            effectFragment = new EffectFragment();
            effectFragment.setSourceBitmap(photo);
            effectFragment.setResultListener(new EffectResultListener());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.square_art_effect_container, effectFragment, "effect_fragment").commit();
        }
        effectContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The crop screen covers the editor and shows the photo as it is drawn now; its rectangle
     * cuts photo, which has the same size.
     */
    void openCrop() {
        effectContainer.setVisibility(View.GONE);
        backgroundPanel.setVisibility(View.GONE);
        cropFragment = new CropFragment();
        cropFragment.setBitmap(currentBitmap());
        cropFragment.setListener(new CropResultListener());
        getSupportFragmentManager().beginTransaction()
                .add(R.id.square_art_crop_container, cropFragment, "crop_fragment").commit();
    }

    void closeCrop() {
        getSupportFragmentManager().beginTransaction().remove(cropFragment).commit();
        cropFragment = null;
    }

    /**
     * The panel's tabs and grids are built on first use, so pattern folders downloaded meanwhile
     * are listed.
     */
    void toggleBackgroundPanel() {
        if (backgroundPanel.getVisibility() == View.VISIBLE) {
            backgroundPanel.setVisibility(View.GONE);
            return;
        }
        effectContainer.setVisibility(View.GONE);
        if (patternPanelController == null) {
            // The two ints the controller hands to its adapters are the cell frame colours.
            int normalColor = ContextCompat.getColor(this, R.color.item_view_flipper_background_no_alpha);
            int selectedColor = ContextCompat.getColor(this, R.color.red_main);
            RecyclerView grid = (RecyclerView) findViewById(R.id.square_art_pattern_grid);
            grid.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            patternPanelController = new PatternPanelController(this, new BackgroundListener(),
                    (LinearLayout) findViewById(R.id.square_art_pattern_grid_container), grid,
                    normalColor, selectedColor);
            patternPanelController.setup(this, normalColor, selectedColor);
            RecyclerView tabs = (RecyclerView) findViewById(R.id.square_art_pattern_tabs);
            tabs.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            tabs.setAdapter(patternPanelController.patternAdapter);
        }
        backgroundPanel.setVisibility(View.VISIBLE);
    }

    Bitmap currentBitmap() {
        return effectBitmap != null ? effectBitmap : photo;
    }

    /**
     * Draws the background over the whole size x size square, then the photo fitted and centred
     * in it.
     */
    void drawSquare(Canvas canvas, int size) {
        canvas.clipRect(0, 0, size, size);
        canvas.drawColor(backgroundColor);
        if (patternBitmap != null) {
            BitmapShader shader = new BitmapShader(patternBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            Matrix tileMatrix = new Matrix();
            tileMatrix.setScale(size / PATTERN_SQUARE_SIZE, size / PATTERN_SQUARE_SIZE);
            shader.setLocalMatrix(tileMatrix);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setShader(shader);
            canvas.drawRect(0, 0, size, size, paint);
        }
        if (backgroundImage != null && !backgroundImage.isRecycled()) {
            drawScaled(canvas, backgroundImage, size, false);
        }
        drawScaled(canvas, currentBitmap(), size, true);
    }

    /**
     * Centres bitmap in the square, scaled to fit inside it, or to cover it when fit is false.
     */
    void drawScaled(Canvas canvas, Bitmap bitmap, int size, boolean fit) {
        float scaleX = size / (float) bitmap.getWidth();
        float scaleY = size / (float) bitmap.getHeight();
        float scale = fit ? Math.min(scaleX, scaleY) : Math.max(scaleX, scaleY);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((size - bitmap.getWidth() * scale) / 2, (size - bitmap.getHeight() * scale) / 2);
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
    }

    /**
     * The square is as wide as the photo's longer side, so the photo keeps every pixel.
     */
    void save() {
        Bitmap bitmap = currentBitmap();
        int size = Math.max(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        drawSquare(new Canvas(square), size);
        SavedImageHelper.saveAndShow(this, square);
        square.recycle();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_BACKGROUND_IMAGE && patternPanelController != null) {
            patternPanelController.onActivityResult(resultCode, data);
        }
    }

    /**
     * Closes one open tool per press: the effect panel (its own sub-panel first), the crop
     * screen, the pattern detail page, the background panel. Leaves when none is open.
     */
    @Override
    public void onBackPressed() {
        if (effectContainer.getVisibility() == View.VISIBLE) {
            if (!effectFragment.onBackPressed()) {
                effectContainer.setVisibility(View.GONE);
            }
            return;
        }
        if (cropFragment != null) {
            closeCrop();
            return;
        }
        if (PatternPanelController.removeDetailFragment(this)) {
            return;
        }
        if (backgroundPanel.getVisibility() == View.VISIBLE) {
            backgroundPanel.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    class EffectResultListener implements EffectFragment.OnBitmapReadyListener {
        @Override
        public void onBitmapReady(Bitmap bitmap) {
            effectBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            squareView.invalidate();
        }
    }

    class CropResultListener implements CropFragment.CropListener {
        /**
         * The view's rounding can report one pixel past the photo, so right and bottom are held
         * to its size.
         */
        @Override
        public void onCrop(int leftPos, int topPos, int rightPos, int bottomPos) {
            int right = Math.min(rightPos, photo.getWidth());
            int bottom = Math.min(bottomPos, photo.getHeight());
            photo = Bitmap.createBitmap(photo, leftPos, topPos, right - leftPos, bottom - topPos);
            effectBitmap = null;
            if (effectFragment != null) {
                // The effects are applied again to the cut photo and arrive in onBitmapReady.
                effectFragment.replaceSourceBitmap(photo);
                effectFragment.refreshPreview();
            }
            closeCrop();
            squareView.invalidate();
        }

        @Override
        public void onCancel() {
            closeCrop();
        }
    }

    class BackgroundListener implements PatternPanelController.PatternPanelListener {
        @Override
        public void onImageBitmap(Bitmap bmp) {
            backgroundImage = bmp;
            patternBitmap = null;
            squareView.invalidate();
        }

        /**
         * Tab 0 sends a null bitmap, which means no background.
         */
        @Override
        public void onPatternBitmap(int position, Bitmap bmp) {
            patternBitmap = bmp;
            backgroundImage = null;
            if (bmp == null) {
                backgroundColor = Color.WHITE;
            }
            squareView.invalidate();
        }

        @Override
        public void onPositionChanged(int position) {
            backgroundColor = ColorGridAdapter.colors[position];
            patternBitmap = null;
            backgroundImage = null;
            squareView.invalidate();
        }

        /**
         * Switching tabs keeps the current background until a new one is picked.
         */
        @Override
        public void onReset() {
        }
    }

    /**
     * The largest square that fits its container, drawn by drawSquare.
     */
    class SquareView extends View {
        SquareView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int side = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
            setMeasuredDimension(side, side);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            drawSquare(canvas, getWidth());
        }
    }
}
