/*
 * Edits a photo inside a fragment: it layers a colour filter, colour adjustments, sharpening,
 * blur, a light overlay, a texture, a frame and a tilt-shift mask onto the source bitmap. Buttons,
 * list adapters and the seek bar write into the shared FilterParams, and button presses first
 * snapshot it into tempParams so cancel can roll it back. startApply runs ApplyEffectTask, which
 * redraws workBitmap from sourceBitmap, applies the layers in a fixed order and passes workBitmap
 * to resultListener. setSourceBitmap must run before any apply, and onActivityCreated must build
 * params, adapters and views before the controls are used.
 */
package com.bramerel.awesome.filter.grid.squareartlibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import com.editlab.photo.editor.studio.R;
import com.bramerel.awesome.filter.grid.lightfilter.LightFilterHelper;
import com.bramerel.awesome.filter.grid.squareartlibrary.callback.OnAdjustChangeListener;
import com.bramerel.awesome.filter.grid.squareartlibrary.callback.OnSelectionChangeListener;
import android.os.AsyncTask;
import com.bramerel.awesome.filter.grid.tilt.TiltController;
import com.bramerel.awesome.filter.grid.tilt.TiltFragment;
import com.bramerel.awesome.filter.grid.tilt.TiltModel;

/**
 * Fragment that holds the editing state and runs rendering off the UI thread. Both the UI thread
 * and the background task read params, sourceBitmap, workBitmap and previewBitmap.
 */
public class EffectFragment extends Fragment {
    /**
     * Static, so it is shared by every instance. It stays null until initPaints runs, and
     * applyGrayscale draws through it.
     */
    public static Paint grayscalePaint;
    /**
     * Static flag read in onCreate. When set, EffectResources.reset runs before the fragment is
     * built.
     */
    static boolean shouldReset;
    public static Paint sepiaPaint;
    /**
     * Fourteen slots filled on first use by updateButtonLabel. Slot numbers match showControl
     * positions (0 to 12) and slot 13 holds the tilt-shift button.
     */
    Button[] buttons;
    /**
     * Snapshot of params taken on each control button press. restoreParams copies it back into
     * params.
     */
    FilterParams tempParams = new FilterParams();
    LinearLayout.LayoutParams hintLayoutParams;
    SeekBar seekBar;
    Context context;
    /**
     * Mutable ARGB_8888 copy of the source that each apply redraws and hands to resultListener.
     * setSourceBitmap nulls it so the next apply copies the source again at the new size.
     */
    Bitmap workBitmap;
    /**
     * The task currently or most recently started by startApply. Its status decides whether a new
     * run starts or applyPending is set instead.
     */
    ApplyEffectTask applyTask;
    /**
     * Set when an apply is asked for while one runs; that run starts another once it ends.
     */
    boolean applyPending;
    /**
     * Current editing state. onActivityCreated always leaves it non-null, so setAdjustments,
     * applyParameters and the listeners must not run before that.
     */
    public FilterParams params;
    /**
     * Holds the adjustmentCount measures written by measureAdjustments. autoAdjust reuses them
     * while hasMeasurements is true.
     */
    float[] adjustmentValues;
    /**
     * Blurred copy of the source built by ensurePreview. The tilt-shift mask blends it into
     * workBitmap.
     */
    Bitmap previewBitmap;
    BlurHelper blurHelper;
    TiltFragment tiltFragment;
    EffectResources.OnPresetSetupListener presetHandler;
    OnSelectionChangeListener selectionListener;
    EffectResources.OnResetListener resetHandler;
    OnAdjustChangeListener adjustListener;
    EffectAdapter textureAdapter;
    EffectAdapter frameAdapter;
    /**
     * When set, it replaces FrameLockListener on the frame adapter, and applyToBitmap then skips
     * drawing the frame.
     */
    EffectAdapter.OnItemLockListener customListener = null;
    EffectAdapter overlayAdapter;
    OnBitmapReadyListener resultListener;
    EffectAdapter filterAdapter;
    LightFilterHelper lightFilterHelper;
    int pendingIndex = 0;
    ViewFlipper controlFlipper;
    TextView label;
    TextView seekHint;
    Activity activity;
    /**
     * Number of entries in adjustmentValues, matching the four indices measureAdjustments writes.
     */
    int adjustmentCount = 4;
    /**
     * True from onPreExecute until the task ends. While it is true, the tilt-shift button does
     * nothing.
     */
    boolean busy = false;
    int sourceWidth;
    int sourceHeight;
    Rect textBounds = new Rect();
    View autoSetButton;
    public ProgressDialog progressDialog;
    int currentIndex = 0;
    EffectResources.OnProRequiredListener proHandler;
    SeekBar.OnSeekBarChangeListener seekListener = new SeekBarListener();
    private ViewSwitcher viewSwitcher;
    /**
     * Stays true through onActivityCreated, so the showControl call made there does not notify
     * selectionListener.
     */
    private boolean initializing = true;
    private Bitmap sourceBitmap;
    private Animation slideInLeft;
    private Animation slideOutLeft;
    private Animation slideInRight;
    private Animation slideOutRight;
    /**
     * Read only in onCreateView, so setNavigationVisible has an effect only when called before the
     * view is inflated.
     */
    private boolean navigationVisible;
    /**
     * Passed unchanged to every EffectAdapter built in setupAdapters.
     */
    private int thumbnailLimit = 1000;
    int thumbSize;


    private static Bitmap blendBitmaps(Bitmap src, Bitmap dest, int blendMode) {
        return null;
    }

    static int resolveBlendMode(int position) {
        return 0;
    }

    /**
     * Applies one of the built-in colour effects to a mutable bitmap in place. Ids 0 and 34 or
     * above leave the bitmap unchanged.
     */
    public static void applyEffectById(int filterId, Bitmap bitmap) {
        int position;
        // Ids from 34 upwards are light filters and are not handled here
        position = filterId < 34 ? filterId : 0;

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_MR1) {
            return;
        }
        // Id n runs case n-1. Tracing: id 1 gives case 0 (grayscale), id 2 gives case 1 (sepia),
        // id 3 gives case 2 (applyEffect2), and id 33 gives case 32 (applyEffect32). Id 0 and
        // mapped ids 34 and up land on case -1 and do nothing. A negative id matches no case.
        switch (position - 1) {
            case -1:
                break;
            case 0:
                applyGrayscale(bitmap);
                break;
            case 1:
                applySepia(bitmap);
                break;
            case 2:
                applyEffect2(bitmap);
                break;
            case 3:
                applyEffect3(bitmap);
                break;
            case 4:
                applyEffect4(bitmap);
                break;
            case 5:
                applyEffect5(bitmap);
                break;
            case 6:
                applyEffect6(bitmap);
                break;
            case 7:
                applyEffect7(bitmap);
                break;
            case 8:
                applyEffect8(bitmap);
                break;
            case 9:
                applyEffect9(bitmap);
                break;
            case 10:
                applyEffect10(bitmap);
                break;
            case 11:
                applyEffect11(bitmap);
                break;
            case 12:
                applyEffect12(bitmap);
                break;
            case 13:
                applyEffect13(bitmap);
                break;
            case 14:
                applyEffect14(bitmap);
                break;
            case 15:
                applyEffect15(bitmap);
                break;
            case 16:
                applyEffect16(bitmap);
                break;
            case 17:
                applyEffect17(bitmap);
                break;
            case 18:
                applyEffect18(bitmap);
                break;
            case 19:
                applyEffect19(bitmap);
                break;
            case 20:
                applyEffect20(bitmap);
                break;
            case 21:
                applyEffect21(bitmap);
                break;
            case 22:
                applyEffect22(bitmap);
                break;
            case 23:
                applyEffect23(bitmap);
                break;
            case 24:
                applyEffect24(bitmap);
                break;
            case 25:
                applyEffect25(bitmap);
                break;
            case 26:
                applyEffect26(bitmap);
                break;
            case 27:
                applyEffect27(bitmap);
                break;
            case 28:
                applyEffect28(bitmap);
                break;
            case 29:
                applyEffect29(bitmap);
                break;
            case 30:
                applyEffect30(bitmap);
                break;
            case 31:
                applyEffect31(bitmap);
                break;
            case 32:
                applyEffect32(bitmap);
                break;
        }

    }

    /**
     * Blurs the mutable bitmap in place. renderBlur calls it at 0.4 scale, where strength 100 is a
     * radius of 21 pixels, about 52 at full size.
     */
    public static void applyBlur(Bitmap baseBitmap, int strength) {
        // Integer division sets the radius: strengths 0 to 4 give 1, strength 5 gives 2, and
        // strength 50 gives 11.
        BlurHelper.blurBitmap(baseBitmap, 1 + strength / 5);
    }

    /**
     * Sharpens the mutable bitmap in place by unsharp masking: each channel moves away from its
     * blurred neighbourhood by ratio times the difference, where that difference is above step
     * (0..255), so flat areas and noise stay as they are.
     */
    private static void applySharpen(Bitmap bitmap, int step, float ratio) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // A separate copy is needed because blurBitmap works in place, and each original pixel
        // must be compared with its blurred value.
        Bitmap blurred = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        BlurHelper.blurBitmap(blurred, 1);
        int[] pixels = new int[w * h];
        int[] soft = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        blurred.getPixels(soft, 0, w, 0, 0, w, h);
        // The blurred copy is released once its pixels are in soft, since only the array is read
        // after this.
        blurred.recycle();
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // Alpha is carried over unchanged, so only colour channels are sharpened.
            int out = p & 0xFF000000;
            // Shifts 16, 8 and 0 select red, green and blue in turn.
            for (int shift = 16; shift >= 0; shift -= 8) {
                int c = (p >> shift) & 0xFF;
                int d = c - ((soft[i] >> shift) & 0xFF);
                if (Math.abs(d) > step) {
                    // Example with the sharpen pass's step 18 and ratio 0.1: c=200 and blurred 170
                    // give d=30, which is above 18, so c becomes round(203.0)=203. A d of 10 would
                    // leave c unchanged. The result is clamped to 0..255.
                    c = Math.max(0, Math.min(255, Math.round(c + ratio * d)));
                }
                out |= c << shift;
            }
            pixels[i] = out;
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /**
     * Applies, in order, brightness (levels added), contrast (percent, about mid grey), temperature
     * (red up and blue down), saturation (scale), tint (green down towards magenta), then highlights
     * and shadows (-1..1, lifting or lowering the light and dark tones while black and white stay).
     * All zero with saturation 1 changes nothing.
     */
    private static void applyAdjustmentChain(Bitmap bitmap, int brightness, int contrast, int temperature,
                                             float saturation, int tint, float highlights, float shadows) {
        // Brightness adds the same offset to red, green and blue. Each later postConcat runs after
        // the matrices before it, which gives the order described above.
        ColorMatrix cm = new ColorMatrix(new float[]{1, 0, 0, 0, brightness, 0, 1, 0, 0, brightness, 0, 0, 1, 0, brightness, 0, 0, 0, 1, 0});
        float scale = 1 + contrast / 100f;
        // Scaling about 128 leaves mid grey in place. Contrast 20 gives scale 1.2 and offset
        // -25.6, so 128 stays 128 and 228 becomes 248.
        float offset = 128 * (1 - scale);
        cm.postConcat(new ColorMatrix(new float[]{scale, 0, 0, 0, offset, 0, scale, 0, 0, offset, 0, 0, scale, 0, offset, 0, 0, 0, 1, 0}));
        // Temperature 10 adds 4 to red and takes 4 from blue. A negative temperature does the
        // opposite.
        cm.postConcat(new ColorMatrix(new float[]{1, 0, 0, 0, 0.4f * temperature, 0, 1, 0, 0, 0, 0, 0, 1, 0, -0.4f * temperature, 0, 0, 0, 1, 0}));
        ColorMatrix saturationMatrix = new ColorMatrix();
        saturationMatrix.setSaturation(saturation);
        cm.postConcat(saturationMatrix);
        // Tint 10 adds 2 to red and blue and takes 4 from green.
        cm.postConcat(new ColorMatrix(new float[]{1, 0, 0, 0, 0.2f * tint, 0, 1, 0, 0, -0.4f * tint, 0, 0, 1, 0, 0.2f * tint, 0, 0, 0, 1, 0}));
        applyColorMatrix(bitmap, cm);

        // The per-pixel curve pass is skipped when both amounts are zero, because the curve would
        // then be the identity.
        if (highlights != 0 || shadows != 0) {
            // Shadows weigh most at a third of full level, highlights at two thirds.
            int[] curve = new int[256];
            for (int v = 0; v < 256; v++) {
                float t = v / 255f;
                // Both weights are zero at levels 0 and 255 and peak at 1.0. For example, at t=1/3
                // the shadow weight is 6.75*(1/3)*(4/9)=1.
                float shadowWeight = 6.75f * t * (1 - t) * (1 - t);
                float highlightWeight = 6.75f * t * t * (1 - t);
                // Example: shadows 1 at v=85 (t=1/3) adds 60*1, giving 145. At v=0 and v=255 the
                // added term is zero, so black and white stay.
                curve[v] = Math.max(0, Math.min(255, Math.round(v + 60 * (shadows * shadowWeight + highlights * highlightWeight))));
            }
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            for (int i = 0; i < pixels.length; i++) {
                int p = pixels[i];
                // Red, green and blue each go through the same curve, and alpha is kept.
                pixels[i] = (p & 0xFF000000) | (curve[(p >> 16) & 0xFF] << 16) | (curve[(p >> 8) & 0xFF] << 8) | curve[p & 0xFF];
            }
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        }
    }


    /**
     * Measures the bitmap into values: [0] contrast, the spread of luminance (0..1, twice its
     * standard deviation), [1] mean saturation (0..1), [2] mean brightness (0..1), [3] temperature,
     * mean red over mean blue (about 1 when neutral, above 1 when warm).
     */
    public static void measureAdjustments(Bitmap bitmap, float[] values) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Sums are kept in double so large images do not lose precision across millions of pixels.
        double sumLuma = 0, sumLuma2 = 0, sumSaturation = 0, sumRed = 0, sumBlue = 0;
        for (int p : pixels) {
            int r = (p >> 16) & 0xFF;
            int g = (p >> 8) & 0xFF;
            int b = p & 0xFF;
            double luma = (0.299 * r + 0.587 * g + 0.114 * b) / 255;
            sumLuma += luma;
            sumLuma2 += luma * luma;
            int max = Math.max(r, Math.max(g, b));
            int min = Math.min(r, Math.min(g, b));
            // A pure black pixel has max 0 and counts as saturation 0, which avoids dividing by
            // zero.
            sumSaturation += max == 0 ? 0 : (max - min) / (double) max;
            sumRed += r;
            sumBlue += b;
        }
        int n = pixels.length;
        double mean = sumLuma / n;
        // The max with 0 keeps rounding from making the variance negative before the square root.
        // Example: half black and half white gives mean 0.5, variance 0.25 and deviation 0.5, so
        // twice that is 1.0, the top of the range.
        values[0] = (float) Math.min(1, 2 * Math.sqrt(Math.max(0, sumLuma2 / n - mean * mean)));
        values[1] = (float) (sumSaturation / n);
        values[2] = (float) mean;
        // Adding 1 to both means keeps the ratio finite when blue is zero. For example, mean red
        // 150 and mean blue 100 give 151/101, about 1.50.
        values[3] = (float) ((sumRed / n + 1) / (sumBlue / n + 1));
    }

    private static void applySepia(Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        // Drawing the bitmap onto itself through the filtered paint needs a mutable bitmap,
        // because the Canvas constructor rejects immutable ones.
        canvas.drawBitmap(bitmap, 0, 0, sepiaPaint);
    }

    private static void applyGrayscale(Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bitmap, 0, 0, grayscalePaint);
    }


    /**
     * Rebuilds both static paints. onActivityCreated calls it, so filter ids 1 and 2 draw through
     * these paints once a fragment has been set up.
     */
    public static void initPaints() {
        sepiaPaint = new Paint();

        ColorMatrix cm = new ColorMatrix();
        // Each output channel is a weighted sum of the input red, green and blue. A grey 100 pixel
        // becomes about 135, 120 and 94, a brown tone, and bright values are clamped at 255.
        cm.set(new float[]{0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0, 0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1});
        sepiaPaint.setColorFilter(new ColorMatrixColorFilter(cm));

        grayscalePaint = new Paint();
        ColorMatrix cmGrey = new ColorMatrix();
        // Saturation 0 maps each pixel to a weighted grey of its channels.
        cmGrey.setSaturation(0);
        grayscalePaint.setColorFilter(new ColorMatrixColorFilter(cmGrey));

    }

    /**
     * Maps an overlay index to a blendOverlay mode: 2 gives 2 (plain draw) and any other value
     * gives 1 (SCREEN).
     */
    static int resolveModeIndex(int mode) {
        if (mode == 2) {
            return 2;
        }
        return 1;
    }

    /** Draws the mutable bitmap onto itself through the colour matrix. */
    private static void applyColorMatrix(Bitmap bitmap, ColorMatrix cm) {
        // A new Paint and filter are built on each call, so concurrent callers do not share paint
        // state.
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        // Draws the bitmap onto itself through the matrix. The Canvas constructor requires a
        // mutable bitmap.
        new Canvas(bitmap).drawBitmap(bitmap, 0, 0, paint);
    }

    /** Filter 3: warm. */
    private static void applyEffect2(Bitmap bitmap) {
        applyColorMatrix(bitmap, new ColorMatrix(new float[]{1.1f, 0, 0, 0, 10, 0, 1, 0, 0, 0, 0, 0, 0.85f, 0, 0, 0, 0, 0, 1, 0}));
    }

    /** Filter 4: cool. */
    private static void applyEffect3(Bitmap bitmap) {
        applyColorMatrix(bitmap, new ColorMatrix(new float[]{0.85f, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1.1f, 0, 15, 0, 0, 0, 1, 0}));
    }

    /** Filter 5: negative. */
    private static void applyEffect4(Bitmap bitmap) {
        // Each channel becomes 255 minus its value, so 0 maps to 255 and 200 maps to 55.
        applyColorMatrix(bitmap, new ColorMatrix(new float[]{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0}));
    }

    /** Filter 6: strong contrast. */
    private static void applyEffect5(Bitmap bitmap) {
        // The 1.5 gain and -64 offset keep 128 nearly fixed at 128. A value of 200 becomes 236 and
        // 60 becomes 26.
        applyColorMatrix(bitmap, new ColorMatrix(new float[]{1.5f, 0, 0, 0, -64, 0, 1.5f, 0, 0, -64, 0, 0, 1.5f, 0, -64, 0, 0, 0, 1, 0}));
    }

    /** Filter 7: faded. */
    private static void applyEffect6(Bitmap bitmap) {
        applyColorMatrix(bitmap, new ColorMatrix(new float[]{0.7f, 0, 0, 0, 40, 0, 0.7f, 0, 0, 40, 0, 0, 0.7f, 0, 48, 0, 0, 0, 1, 0}));
    }

    /** Filter 8: vivid. */
    private static void applyEffect7(Bitmap bitmap) {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(1.8f);
        applyColorMatrix(bitmap, cm);
    }

    /** Filter 9: muted. */
    private static void applyEffect8(Bitmap bitmap) {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0.4f);
        applyColorMatrix(bitmap, cm);
    }

    /** Filter 10: black and white from the red channel. */
    private static void applyEffect9(Bitmap bitmap) {
        applyColorMatrix(bitmap, new ColorMatrix(new float[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0}));
    }

    /** Filter 11: black and white from the green channel. */
    private static void applyEffect10(Bitmap bitmap) {
        applyColorMatrix(bitmap, new ColorMatrix(new float[]{0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0}));
    }

    /** Filter 12: black and white from the blue channel. */
    private static void applyEffect11(Bitmap bitmap) {
        applyColorMatrix(bitmap, new ColorMatrix(new float[]{0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0}));
    }

    /** Filter 13: channels turned: red from blue, green from red, blue from green. */
    private static void applyEffect12(Bitmap bitmap) {
        applyColorMatrix(bitmap, new ColorMatrix(new float[]{0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0}));
    }

    /** Filter 14: channels turned: red from green, green from blue, blue from red. */
    private static void applyEffect13(Bitmap bitmap) {
        applyColorMatrix(bitmap, new ColorMatrix(new float[]{0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0}));
    }

    /** Filter 15: red and blue swapped. */
    private static void applyEffect14(Bitmap bitmap) {
        applyColorMatrix(bitmap, new ColorMatrix(new float[]{0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0}));
    }

    /** Filter 16: rose. */
    private static void applyEffect15(Bitmap bitmap) {
        applyColorMatrix(bitmap, new ColorMatrix(new float[]{1, 0, 0, 0, 40, 0, 0.9f, 0, 0, 0, 0, 0, 1, 0, 15, 0, 0, 0, 1, 0}));
    }

    /** Filter 17: green tint. */
    private static void applyEffect16(Bitmap bitmap) {
        applyColorMatrix(bitmap, new ColorMatrix(new float[]{0.9f, 0, 0, 0, 0, 0, 1, 0, 0, 35, 0, 0, 0.9f, 0, 0, 0, 0, 0, 1, 0}));
    }

    /** Filter 18: purple. */
    private static void applyEffect17(Bitmap bitmap) {
        applyColorMatrix(bitmap, new ColorMatrix(new float[]{1.05f, 0, 0, 0, 20, 0, 0.8f, 0, 0, 0, 0, 0, 1.1f, 0, 30, 0, 0, 0, 1, 0}));
    }

    /** Filter 19: cyan. */
    private static void applyEffect18(Bitmap bitmap) {
        applyColorMatrix(bitmap, new ColorMatrix(new float[]{0.7f, 0, 0, 0, 0, 0, 1, 0, 0, 15, 0, 0, 1, 0, 25, 0, 0, 0, 1, 0}));
    }

    /** Filter 20: golden. */
    private static void applyEffect19(Bitmap bitmap) {
        applyColorMatrix(bitmap, new ColorMatrix(new float[]{1, 0, 0, 0, 30, 0, 1, 0, 0, 20, 0, 0, 0.8f, 0, 0, 0, 0, 0, 1, 0}));
    }

    /** Filter 21: brighter. */
    private static void applyEffect20(Bitmap bitmap) {
        applyColorMatrix(bitmap, new ColorMatrix(new float[]{1, 0, 0, 0, 40, 0, 1, 0, 0, 40, 0, 0, 1, 0, 40, 0, 0, 0, 1, 0}));
    }

    /** Filter 22: darker. */
    private static void applyEffect21(Bitmap bitmap) {
        applyColorMatrix(bitmap, new ColorMatrix(new float[]{0.7f, 0, 0, 0, 0, 0, 0.7f, 0, 0, 0, 0, 0, 0.7f, 0, 0, 0, 0, 0, 1, 0}));
    }

    /** Filter 23: instant film. */
    private static void applyEffect22(Bitmap bitmap) {
        applyColorMatrix(bitmap, new ColorMatrix(new float[]{1.438f, -0.062f, -0.062f, 0, 0, -0.122f, 1.378f, -0.122f, 0, 0, -0.016f, -0.016f, 1.483f, 0, 0, 0, 0, 0, 1, 0}));
    }

    /** Filter 24: warm slide film. */
    private static void applyEffect23(Bitmap bitmap) {
        applyColorMatrix(bitmap, new ColorMatrix(new float[]{1.2f, 0.1f, -0.1f, 0, -10, -0.05f, 1.1f, 0.05f, 0, -5, -0.1f, 0.1f, 1, 0, -15, 0, 0, 0, 1, 0}));
    }

    /** Filter 25: rich colour. */
    private static void applyEffect24(Bitmap bitmap) {
        applyColorMatrix(bitmap, new ColorMatrix(new float[]{1.3f, -0.2f, -0.1f, 0, 0, -0.1f, 1.2f, -0.1f, 0, 0, -0.2f, -0.1f, 1.3f, 0, 0, 0, 0, 0, 1, 0}));
    }

    /** Filter 26: vintage. */
    private static void applyEffect25(Bitmap bitmap) {
        applyColorMatrix(bitmap, new ColorMatrix(new float[]{0.6f, 0.3f, 0.1f, 0, 20, 0.2f, 0.7f, 0.1f, 0, 10, 0.2f, 0.2f, 0.5f, 0, 0, 0, 0, 0, 1, 0}));
    }

    /** Filter 27: cold black and white. */
    private static void applyEffect26(Bitmap bitmap) {
        applyColorMatrix(bitmap, new ColorMatrix(new float[]{0.3f, 0.59f, 0.11f, 0, 0, 0.3f, 0.59f, 0.11f, 0, 10, 0.3f, 0.59f, 0.11f, 0, 30, 0, 0, 0, 1, 0}));
    }

    /** Filter 28: warm black and white. */
    private static void applyEffect27(Bitmap bitmap) {
        applyColorMatrix(bitmap, new ColorMatrix(new float[]{0.3f, 0.59f, 0.11f, 0, 30, 0.3f, 0.59f, 0.11f, 0, 15, 0.3f, 0.59f, 0.11f, 0, 0, 0, 0, 0, 1, 0}));
    }

    /** Filter 29: hue turned about the blue axis. */
    private static void applyEffect28(Bitmap bitmap) {
        ColorMatrix cm = new ColorMatrix();
        cm.setRotate(2, 60);
        applyColorMatrix(bitmap, cm);
    }

    /** Filter 30: hue turned about the red axis. */
    private static void applyEffect29(Bitmap bitmap) {
        ColorMatrix cm = new ColorMatrix();
        cm.setRotate(0, 90);
        applyColorMatrix(bitmap, cm);
    }

    /** Filter 31: night vision. */
    private static void applyEffect30(Bitmap bitmap) {
        applyColorMatrix(bitmap, new ColorMatrix(new float[]{0.1f, 0.2f, 0.05f, 0, 0, 0.4f, 0.8f, 0.2f, 0, 20, 0.1f, 0.2f, 0.05f, 0, 0, 0, 0, 0, 1, 0}));
    }

    /** Filter 32: hard black and white. */
    private static void applyEffect31(Bitmap bitmap) {
        applyColorMatrix(bitmap, new ColorMatrix(new float[]{0.48f, 0.944f, 0.176f, 0, -77, 0.48f, 0.944f, 0.176f, 0, -77, 0.48f, 0.944f, 0.176f, 0, -77, 0, 0, 0, 1, 0}));
    }

    /** Filter 33: lomo: more saturation and contrast, warmer. */
    private static void applyEffect32(Bitmap bitmap) {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(1.3f);
        // Saturation is raised first, then each channel is scaled by 1.3 with a larger negative
        // offset on blue than on red, which tilts the result warmer.
        cm.postConcat(new ColorMatrix(new float[]{1.3f, 0, 0, 0, -25, 0, 1.3f, 0, 0, -38, 0, 0, 1.3f, 0, -45, 0, 0, 0, 1, 0}));
        applyColorMatrix(bitmap, cm);
    }

    /**
     * The parameter order (brightness, saturation, contrast, temperature) differs from the setter
     * order below. Callers such as autoAdjust must pass levels in this order. Tint is set to the
     * middle level 50, and updateAll then syncs the controls and starts an apply.
     */
    public void setAdjustments(int brightness, int saturation, int contrast, int temperature) {
        params.setBrightness(brightness);
        params.setContrast(contrast);
        params.setSaturation(saturation);
        params.setTemperature(temperature);
        params.setTint(50);

        updateAll();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read from the dimension resource on each view creation.
        thumbSize = (int) getResources().getDimension(R.dimen.lib_thumb_save_size);

        View view = inflater.inflate(R.layout.horizontal_fragment_effect, container, false);
        final LinearLayout navigationLayout = (LinearLayout) view.findViewById(R.id.ll_fragment_effect_navigation);
        // Depends on navigationVisible, so setNavigationVisible must run before this view is
        // inflated.
        navigationLayout.setVisibility(!navigationVisible ? View.GONE : View.VISIBLE);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Context and activity are both the hosting activity, and onActivityCreated sets them
        // again.
        this.context = this.getActivity();
        this.activity = this.getActivity();

    }

    public void setSourceBitmap(Bitmap src) {
        this.sourceBitmap = src;
        // Stores the size for loadOverlayBitmap's orientation check.
        this.sourceWidth = this.sourceBitmap.getWidth();
        this.sourceHeight = this.sourceBitmap.getHeight();
        this.workBitmap = null;
    }

    /**
     * Draws frame number position over the bitmap in place, stretched separately along each axis
     * to cover it. Synchronized on the fragment, so two frame draws cannot overlap.
     */
    public synchronized void applyFrame(Bitmap bitmap, int position, boolean thumbnail) {
        Bitmap textureBitmap;
        // Position 0 means no frame. Out-of-range positions are ignored, and the method only
        // proceeds while the fragment is added.
        if (!this.isAdded() || position == 0 || EffectResources.frameImages.length <= position) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Mode 1 multiplies the frame into the picture. Any other value keeps the paint's default
        // drawing, where the frame's own alpha decides what shows through.
        int blendMode = resolveBlendMode(position);

        if (blendMode == 1) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        }
        Matrix matrix = new Matrix();
        // thumbnail picks the small frameThumbs resource for list previews and frameImages for the
        // full render.
        textureBitmap = thumbnail ? BitmapFactory.decodeResource(this.getResources(), EffectResources.frameThumbs[position]) : BitmapFactory.decodeResource(this.getResources(), EffectResources.frameImages[position]);

        // Example: a 1000x800 bitmap and a 500x500 frame give ratios 2.0 and 1.6, so the frame is
        // stretched to exactly 1000x800.
        float widthRatio = (float) bitmap.getWidth() / textureBitmap.getWidth();

        float heightRatio = (float) bitmap.getHeight() / textureBitmap.getHeight();
        matrix.reset();
        Canvas canvas = new Canvas(bitmap);

        matrix.postScale(widthRatio, heightRatio);

        canvas.drawBitmap(textureBitmap, matrix, paint);

        // The decoded frame belongs to this method, so it is recycled after drawing.
        if (textureBitmap != null && bitmap != textureBitmap) {
            textureBitmap.recycle();
        }
    }

    @SuppressLint({"NewApi"})
    public void blendOverlay(Bitmap overlay, Bitmap canvasBmp, int blendIndex) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        PorterDuff.Mode mode;
        if (blendIndex == 0) {
            mode = PorterDuff.Mode.OVERLAY;
        } else {
            mode = PorterDuff.Mode.SCREEN;
        }
        PorterDuffXfermode xfermode = new PorterDuffXfermode(mode);
        // A null transfer mode falls back to ordinary source-over drawing, so index 2 just paints
        // the overlay on top.
        paint.setXfermode(blendIndex == 2 ? null : xfermode);
        Matrix matrix = new Matrix();
        float scaleX = (float) canvasBmp.getWidth() / overlay.getWidth();
        float scaleY = (float) canvasBmp.getHeight() / overlay.getHeight();
        matrix.reset();
        Canvas canvas = new Canvas(canvasBmp);
        matrix.postScale(scaleX, scaleY);
        canvas.drawBitmap(overlay, matrix, paint);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (shouldReset) {
            EffectResources.reset(this.getActivity());
        }
        // Cleared so onPreExecute creates a dialog bound to this fragment's activity.
        this.progressDialog = null;
    }

    public void setResultListener(OnBitmapReadyListener listener) {
        this.resultListener = listener;
    }

    public void setAdjustListener(OnAdjustChangeListener listener) {
        this.adjustListener = listener;
    }

    public void setSelectionListener(OnSelectionChangeListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Copies the given settings into the existing params object and re-renders. params must
     * already exist, so call this after onActivityCreated.
     */
    public void applyParameters(FilterParams params) {
        this.params.copyFrom(params);
        updateAll();
    }

    public void setNavigationVisible(boolean visible) {
        this.navigationVisible = visible;
    }

    /**
     * Returns false while the switcher already shows child 1. Otherwise it rolls params back to
     * the last snapshot, shows child 1 and reports that it handled the request.
     */
    public boolean restoreAndShowControls() {
        if (this.viewSwitcher.getDisplayedChild() != 0) {
            return false;
        }
        this.restoreParams();
        this.viewSwitcher.setDisplayedChild(1);
        return true;
    }

    /**
     * Returns the shown control panel index, or -1 before onActivityCreated has found the flipper.
     */
    public int getCurrentControl() {
        if (this.controlFlipper != null) {
            return this.controlFlipper.getDisplayedChild();
        }
        return -1;
    }

    void syncSeekBar() {
        int progress;
        // Picks the value matching adjustmentMode 0 to 8, in the same order SeekBarListener writes
        // them. Any other mode shows 50. Mode 3 reads the saturation field directly.
        progress = this.params.adjustmentMode == 0 ? this.params.getBrightness() : (this.params.adjustmentMode == 1 ? this.params.getContrast() : (this.params.adjustmentMode == 2 ? this.params.getTemperature() : (this.params.adjustmentMode == 3 ? this.params.saturation : (this.params.adjustmentMode == 4 ? this.params.getTint() : (this.params.adjustmentMode == 5 ? this.params.getSharpen() : (this.params.adjustmentMode == 6 ? this.params.getBlur() : (this.params.adjustmentMode == 7 ? this.params.getHighlights() : (this.params.adjustmentMode == 8 ? this.params.getShadows() : 50))))))));
        this.seekBar.setProgress(progress);
    }

    public void refreshPreview() {
        this.startApply();
    }

    /**
     * Rolls params back to the snapshot and returns to child 1, whether or not anything changed.
     */
    public void onRevert() {
        this.restoreParams();
        this.viewSwitcher.setDisplayedChild(1);
    }

    /**
     * Discards the snapshot by overwriting it with the current params, so a later restore changes
     * nothing.
     */
    public void onConfirm() {
        this.tempParams.copyFrom(this.params);
        this.viewSwitcher.setDisplayedChild(1);
    }

    /**
     * Hands off to proHandler when one is set. Otherwise a long toast centred on screen with
     * halved offsets is shown.
     */
    void showProDialog() {
        if (this.proHandler != null) {
            this.proHandler.onProRequired();
        } else {
            Toast toast = Toast.makeText(this.context, getString(R.string.buy_pro), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER,
                    toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
        }
    }

    /**
     * Resets params and also starts a new apply through updateAll.
     */
    void resetFilter() {
        this.params.reset();
        this.updateAll();
    }

    /**
     * Resets params and refreshes the controls but starts no apply, so the displayed image keeps
     * its old state until the next apply.
     */
    void resetAndRefresh() {
        this.params.reset();
        syncAdapters();
        syncSeekBar();
    }

    /**
     * Controls are synced before the apply starts, so the task reads settings that match what the
     * user sees.
     */
    void updateAll() {
        syncSeekBar();
        syncAdapters();
        startApply();
    }

    /**
     * Pushes the four list indices from params into the adapters. pullAdapterState does the
     * reverse.
     */
    void syncAdapters() {
        textureAdapter.setSelectedIndex(params.textureIndex);
        frameAdapter.setSelectedIndex(params.frameIndex);
        overlayAdapter.setSelectedIndex(params.overlayIndex);
        filterAdapter.setSelectedIndex(params.filterIndex);
    }

    /**
     * Reads all four adapter selections, not just the one that changed, then re-renders.
     */
    void pullAdapterState() {
        params.filterIndex = filterAdapter.getSelectedIndex();
        params.frameIndex = frameAdapter.getSelectedIndex();
        params.textureIndex = textureAdapter.getSelectedIndex();
        params.overlayIndex = overlayAdapter.getSelectedIndex();
        startApply();
    }

    public void startApply() {
        // A new task starts only when none is running. Requests made during a run are not
        // queued one by one: the run starts one more apply with the params as they are then.
        // Exceptions from execute are swallowed.
        if (applyTask == null || applyTask.getStatus() != AsyncTask.Status.RUNNING) {
            applyTask = new ApplyEffectTask();
            try {
                // An AsyncTask object can run only once, which is why a new task is created for
                // each run.
                applyTask.execute();
            } catch (Exception e) {

            }
        } else {
            applyPending = true;
        }
    }

    /**
     * Measures count as present only when every value is above zero. An image with zero mean
     * saturation, such as pure grey, is measured again on every auto-adjust.
     */
    boolean hasMeasurements() {
        if (adjustmentValues == null) {
            return false;
        }
        for (int i = 0; i < adjustmentCount; i++) {
            if (adjustmentValues[i] <= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sets brightness, saturation, contrast and temperature levels from the measured image and
     * re-renders. Levels start at 50 and move only when a measure falls outside its neutral band.
     */
    void autoAdjust() {
        Bitmap copy;
        int factor;
        Bitmap scaled;
        int h, w;

        if (!hasMeasurements()) {
            adjustmentValues = new float[adjustmentCount];
            w = sourceBitmap.getWidth();
            h = sourceBitmap.getHeight();
            int size = sourceBitmap.getWidth() * sourceBitmap.getHeight();
            // Large images are measured at reduced size. For example, 1000x1000 is 1,000,000
            // pixels, which falls in the middle band, so factor 2 measures a 500x500 copy. Images
            // of 4,000,000 pixels or more use factor 4.
            if (size < 810000) {
                factor = 1;
            } else {
                if (size < 4000000) {
                    factor = 2;
                } else {
                    factor = 4;
                }
            }
            if (factor > 1) {
                scaled = Bitmap.createScaledBitmap(this.sourceBitmap, w / factor, h / factor, false);
                // measureAdjustments reads 32-bit pixels, so a scaled copy in another config is
                // converted and the scaled bitmap is recycled.
                if (scaled.getConfig().compareTo(Bitmap.Config.ARGB_8888) != 0) {
                    copy = scaled.copy(Bitmap.Config.ARGB_8888, false);
                    scaled.recycle();
                    scaled = copy;

                }

            } else {
                // The copy is owned here, so recycling it after measurement leaves sourceBitmap
                // intact.
                scaled = sourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
            }
            measureAdjustments(scaled, adjustmentValues);
            scaled.recycle();
        }
        // Returns before any levels are computed if the values array is missing or too short.
        if (adjustmentValues == null || adjustmentValues.length < adjustmentCount) {
            return;
        }
        float contrast = adjustmentValues[0];
        float saturation = adjustmentValues[1];
        float brightness = adjustmentValues[2];
        float temp = adjustmentValues[3];
        int brightnessLevel = 50, saturationLevel = 50, contrastLevel = 50, temperatureLevel = 50;
        // Mean brightness outside 0.46 to 0.54 moves the level. For example, 0.3 gives
        // 50+45*0.2=59 and 0.7 gives 41.
        if (brightness < 0.46D || brightness > 0.54D) {
            brightnessLevel = (int) (50.0D + 45.0D * (0.5D - brightness));
        }
        if (contrast > 0.1D) {
            // The luminance spread (index 0) drives the saturation level. A spread of 0.5 gives
            // 60.
            saturationLevel = (int) (50.0F + 20.0F * contrast);
        }
        if (saturation > 0.17D) {
            // Measured brightness is at most 1, so this always picks brightness itself. Brightness
            // 0.3 with saturation 0.4 gives 50+0.3*0.4*25=53.
            float ceil = !(brightness < 4.0F) ? 1.0F : brightness;
            contrastLevel = (int) (50.0F + ceil * saturation * 25.0F);
        }

        // Caps the red-to-blue ratio at 2, so the lowest level this can produce is 40.
        if (temp > 2.0F) {
            temp = 2.0F;
        }
        if (temp < 0.9D || temp > 1.1D) {
            // A ratio outside 0.9 to 1.1 moves the level. A ratio of 1.5 gives 50-5=45 and 0.8
            // gives 52.
            temperatureLevel = (int) (50.0F + (1.0F - temp) * 10F);
        }
        // Arguments go in setAdjustments' order, which also resets tint to 50 and starts an apply.
        setAdjustments(brightnessLevel, saturationLevel, contrastLevel, temperatureLevel);
    }

    /**
     * Builds the blurred preview only when it is missing or recycled, so repeated calls reuse it.
     * blurHelper is created once and kept.
     */
    public void ensurePreview(Context c) {
        if (previewBitmap == null || previewBitmap.isRecycled()) {
            if (blurHelper == null) {
                blurHelper = new BlurHelper();
            }
            float maxDim = 2048;
            float px_max = maxDim * maxDim;
            float px_source = sourceBitmap.getWidth() * sourceBitmap.getWidth();
            // The radius grows in step with the source width: width 2048 gives 15 and width 1024
            // gives 7.5. Below about 205 pixels the floor of 1.5 applies, which the int cast turns
            // into 1.
            float radius = 15.0F * (float) Math.sqrt(px_source / px_max);

            if (radius < 1.5) {
                radius = 1.5f;
            }
            // Requires sourceBitmap, so setSourceBitmap must run first.
            previewBitmap = blurHelper.blur(c, sourceBitmap, (int) radius);
        }

    }

    /**
     * Switches to a new source, recycles the old blurred preview and nulls it, so the next
     * ensurePreview blurs the new image.
     */
    public void replaceSourceBitmap(Bitmap bitmap) {
        setSourceBitmap(bitmap);
        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            previewBitmap.recycle();
        }
        previewBitmap = null;
    }

    @SuppressLint({"NewApi"})
    public void applyTexture(final Bitmap bitmap, int position, boolean thumbnail) {
        Bitmap overlay;
        if (position != 0 && isAdded()) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            final PorterDuff.Mode mode;
            // Mode choice: a multiply texture uses MULTIPLY. An overlay texture uses OVERLAY on
            // SDK levels above GINGERBREAD_MR1 and MULTIPLY at or below it. Every other texture
            // uses SCREEN.
            if (EffectResources.textureModes[position] != EffectResources.modeMultiply) {
                if (EffectResources.textureModes[position] != EffectResources.modeOverlay || Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                    if (EffectResources.textureModes[position] != EffectResources.modeOverlay || Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                        mode = PorterDuff.Mode.SCREEN;
                    } else {
                        mode = PorterDuff.Mode.MULTIPLY;
                    }
                } else {
                    mode = PorterDuff.Mode.OVERLAY;
                }
            } else {
                mode = PorterDuff.Mode.MULTIPLY;
            }
            paint.setXfermode(new PorterDuffXfermode(mode));
            Matrix matrix = new Matrix();
            if (thumbnail) {
                overlay = BitmapFactory.decodeResource(this.getResources(), EffectResources.textureThumbs[position]);
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // When getMemorySize reports 1.024E07 or less, the full texture is decoded at half
                // width and height. The stretch below still covers the whole bitmap.
                options.inSampleSize = EffectResources.getMemorySize() > 1.024E07 ? 1 : 2;
                overlay = BitmapFactory.decodeResource(this.getResources(), EffectResources.textureImages[position], options);
            }
            // Example: a 1200x900 bitmap and a 600x600 decoded texture give scales 2.0 and 1.5.
            float scaleX = (float) bitmap.getWidth() / overlay.getWidth();
            float scaleY = (float) bitmap.getHeight() / overlay.getHeight();
            matrix.reset();
            Canvas canvas = new Canvas(bitmap);
            matrix.postScale(scaleX, scaleY);
            canvas.drawBitmap(overlay, matrix, paint);

            // The decoded texture is local, so it is released once it has been drawn.
            if (overlay != null && bitmap != overlay) {
                overlay.recycle();
            }
        }
    }


    /**
     * Writes a static flag, so every fragment instance and lock listener sees the change.
     */
    public void setProEnabled(boolean en) {
        EffectResources.proEnabled = en;
    }

    /**
     * When the tilt fragment is visible, the tilt fragment is cancelled and the transaction is committed. Otherwise
     * control falls through to restoreAndShowControls.
     */
    public boolean onBackPressed() {
        if (tiltFragment != null && tiltFragment.isVisible()) {
            tiltFragment.cancel();
            removeTiltFragment();
            return true;
        }
        return restoreAndShowControls();
    }

    /**
     * Removes tiltFragment through a new transaction, so the tag lookup in myClickHandler finds
     * nothing next time and a fresh panel is built.
     */
    private void removeTiltFragment() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.remove(tiltFragment);
        fragmentTransaction.commit();
    }

    /**
     * Light sharpen with step 18 and ratio 0.1: a channel 30 levels from its blur moves by 3.
     */
    void applySharpenPass(Bitmap bmp) {
        applySharpen(bmp, 18, 0.1f);
    }

    public void setCurrentIndex(int currentIndex) {
        // Only 0–13 are accepted, matching the 14 button slots. The panel switches only once getView()
        // returns non-null.
        if (currentIndex >= 0 && currentIndex < 14) {
            this.currentIndex = currentIndex;
            // Before the view exists, only the index is stored. onActivityCreated shows it later.
            if (getView() != null)
                showControl(currentIndex);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no saved state, params comes from the argument bundle. Otherwise it comes from the
        // saved state under the same key onSaveInstanceState writes. A default FilterParams is used if neither has
        // one.
        if (savedInstanceState == null) {
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                // Arguments are read only on first creation, so restored state overrides them.
                params = bundle.getParcelable(this.getString(R.string.effect_parameter_bundle_name));
            }
        } else {
            params = savedInstanceState.getParcelable(this.getString(R.string.effect_parameter_bundle_name));
        }
        if (params == null) {
            params = new FilterParams();
        }
        this.context = this.getActivity();
        this.activity = this.getActivity();

        // The static paints are rebuilt here, before any apply can run.
        initPaints();
        // setupAdapters reads params indices and the view, so it must follow the params setup and
        // run after inflation.
        setupAdapters();

        viewSwitcher = (ViewSwitcher) this.getView().findViewById(R.id.viewswitcher);
        controlFlipper = (ViewFlipper) this.getView().findViewById(R.id.control_container);
        slideInLeft = AnimationUtils.loadAnimation(activity, R.anim.slide_in_left);
        slideOutLeft = AnimationUtils.loadAnimation(activity, R.anim.slide_out_left);
        slideInRight = AnimationUtils.loadAnimation(activity, R.anim.slide_in_right);
        slideOutRight = AnimationUtils.loadAnimation(activity, R.anim.slide_out_right);
        label = (TextView) getView().findViewById(R.id.lib_current_adjustmen_label);
        // showControl switches to child 0, and the next line switches back to child 1, so the
        // fragment opens on child 1.
        this.showControl(this.currentIndex);
        this.viewSwitcher.setDisplayedChild(1);
        updateButtonLabel(currentIndex);
        if (presetHandler != null) {
            presetHandler.onSetup();
        }
        if (resetHandler != null) {
            resetHandler.onReset();
        }
        // The seek bar is found only after the preset and reset handlers have run.
        seekBar = (SeekBar) getView().findViewById(R.id.seek_bar_adjustment);
        seekBar.setOnSeekBarChangeListener(seekListener);
        lightFilterHelper = new LightFilterHelper(context);
        // From here on, showControl notifies selectionListener.
        initializing = false;

    }

    /**
     * Builds the four item lists (frames, textures, light overlays, filters), each with a lock
     * listener for selections and a value listener that writes the index into params. It then
     * restores the selections saved in params.
     */
    private void setupAdapters() {
        EffectAdapter.OnItemLockListener listener;
        if (customListener != null) {
            listener = customListener;
        } else {
            // Without a custom listener, frame selections go through the pro check like the other
            // lists.
            listener = new FrameLockListener();
        }


        frameAdapter = new EffectAdapter(EffectResources.frameThumbs, listener,
                R.color.item_view_flipper_background_no_alpha, R.color.red_main, thumbnailLimit, EffectResources.getFreeItemCount(activity));
        // Value listeners only store the index. The re-render comes from the lock listener through
        // pullAdapterState.
        frameAdapter.setValueListener(new FrameValueListener());

        textureAdapter = new EffectAdapter(EffectResources.textureThumbs, new TextureLockListener(),
                R.color.item_view_flipper_background_no_alpha, R.color.red_main, thumbnailLimit, EffectResources.getFreeItemCount(activity));
        textureAdapter.setValueListener(new TextureValueListener());

        overlayAdapter = new EffectAdapter(EffectResources.lightThumbs, new OverlayLockListener(),
                R.color.item_view_flipper_background_no_alpha, R.color.red_main, thumbnailLimit, EffectResources.getFreeItemCount(activity));
        overlayAdapter.setValueListener(new OverlayValueListener());

        filterAdapter = new EffectAdapter(EffectResources.filterThumbs, new FilterLockListener()
                , R.color.item_view_flipper_background_no_alpha, R.color.red_main, thumbnailLimit, EffectResources.getFreeItemCount(activity));
        filterAdapter.setValueListener(new FilterValueListener());

        RecyclerView recyclerView;

        recyclerView = (RecyclerView) getView().findViewById(R.id.border_RecyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(frameAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView = (RecyclerView) getView().findViewById(R.id.texture_RecyclerView);

        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(textureAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());


        recyclerView = (RecyclerView) getView().findViewById(R.id.overlay_RecyclerView);

        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(overlayAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());


        recyclerView = (RecyclerView) getView().findViewById(R.id.filter_RecyclerView);

        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(filterAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());


        textureAdapter.setSelectedIndex(params.textureIndex);
        frameAdapter.setSelectedIndex(params.frameIndex);
        overlayAdapter.setSelectedIndex(params.overlayIndex);
        // A stored filter index past the end of the list falls back to 0 so the adapter gets a
        // valid selection.
        if (params.filterIndex >= filterAdapter.getItemCount()) {
            params.filterIndex = 0;
        }
        filterAdapter.setSelectedIndex(params.filterIndex);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the same key onActivityCreated reads when the fragment is recreated.
        outState.putParcelable(getString(R.string.effect_parameter_bundle_name), params);
        super.onSaveInstanceState(outState);
    }

    /**
     * Decodes light overlay number position as an ARGB_8888 bitmap turned to match the source's
     * orientation. Returns null for position 0, an out-of-range position or a detached fragment.
     * The caller owns the returned bitmap.
     */
    Bitmap loadOverlayBitmap(int position) {
        if (!isAdded()) {
            return null;
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Decodes at half width and height when getMemorySize reports 1.024E07 or less.
        options.inSampleSize = EffectResources.getMemorySize() > 1.024E07 ? 1 : 2;
        if (position <= 0 || position >= EffectResources.lightImages.length) {
            return null;
        }

        Bitmap source = BitmapFactory.decodeResource(this.getResources(), EffectResources.lightImages[position], options);

        // The blend code expects 32-bit pixels, so other configs are copied, and the original is
        // recycled when the copy is a new object.
        if (source.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap target = source.copy(Bitmap.Config.ARGB_8888, false);

            if (target != source) {
                source.recycle();
            }
            source = target;
        }

        int w = source.getWidth();
        int h = source.getHeight();

        // Rotate the overlay when its orientation differs from the source image
        if (((sourceHeight > sourceWidth) && (h < w)) || ((sourceHeight < sourceWidth) && (h > w))) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            // Example: a 800x600 landscape source with a 600x900 portrait overlay makes the check
            // true, so the overlay is turned to 900x600. A square source or a square overlay is
            // never rotated.
            Bitmap rotatedBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            if (rotatedBitmap != source) {
                source.recycle();
            }
            return rotatedBitmap;
        }

        return source;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Returns the label of button slot index. A negative index gives "Effect". updateButtonLabel
     * must have filled buttons first, and index must be below 14.
     */
    public String getButtonText(int index) {
        if (index >= 0) {
            return buttons[index].getText().toString();
        }
        return "Effect";
    }

    /**
     * Shows the control panel for position and picks slide directions from the panel shown before,
     * so the motion follows the panel order 0 to 4. Positions 4 to 12 share flipper child 4 and
     * also show the auto-set button.
     */
    void showControl(int position) {
        if (!initializing && selectionListener != null) {
            selectionListener.onSelectionChanged(position);
        }
        // Child 0 of the switcher holds the control panels, and restoreAndShowControls and the
        // ok/cancel buttons go back to child 1.
        viewSwitcher.setDisplayedChild(0);
        if (autoSetButton == null) {
            autoSetButton = getView().findViewById(R.id.button_auto_set_parameters);
        }
        // Hidden by default. Only the adjustment positions, 4 to 12, show it again below.
        autoSetButton.setVisibility(View.INVISIBLE);
        int prev = this.controlFlipper.getDisplayedChild();
        if (position == 0) {
            updateButtonLabel(0);
            // Returning when the panel is already shown skips an animation with nothing to change.
            if (prev == 0) {
                return;

            }
            controlFlipper.setInAnimation(slideInLeft);
            controlFlipper.setOutAnimation(slideOutRight);
            controlFlipper.setDisplayedChild(0);

        }
        if (position == 1) {
            updateButtonLabel(1);
            if (prev == 1) {
                return;

            }
            if (prev == 0) {
                controlFlipper.setInAnimation(slideInRight);
                controlFlipper.setOutAnimation(slideOutLeft);
            } else {
                controlFlipper.setInAnimation(slideInLeft);
                controlFlipper.setOutAnimation(slideOutRight);
            }
            controlFlipper.setDisplayedChild(1);

        }
        if (position == 2) {
            updateButtonLabel(2);
            if (prev == 2) {
                return;

            }
            // Coming back from panel 3 or 4, the panel slides in from the left. From 0 or 1 it
            // slides in from the right.
            if (prev == 3 || prev == 4) {
                controlFlipper.setInAnimation(slideInLeft);
                controlFlipper.setOutAnimation(slideOutRight);
            } else {
                controlFlipper.setInAnimation(slideInRight);
                controlFlipper.setOutAnimation(slideOutLeft);
            }
            controlFlipper.setDisplayedChild(2);

        }
        if (position == 3) {
            updateButtonLabel(3);
            if (prev == 3) {
                return;

            }
            if (prev == 4) {
                controlFlipper.setInAnimation(slideInLeft);
                controlFlipper.setOutAnimation(slideOutRight);
            } else {
                controlFlipper.setInAnimation(slideInRight);
                controlFlipper.setOutAnimation(slideOutLeft);
            }
            controlFlipper.setDisplayedChild(3);

        }
        // All nine adjustment buttons reuse the same seek-bar panel at child 4. Only the label and
        // params.adjustmentMode tell them apart.
        if (position == 4 || position == 6 || position == 7 || position == 5 || position == 8 || position == 9 || position == 10 || position == 11 || position == 12) {
            updateButtonLabel(position);
            autoSetButton.setVisibility(View.VISIBLE);
            // Switching between two adjustments only relabels the panel, since child 4 is already
            // shown.
            if (prev == 4) {
                return;
            }

            controlFlipper.setInAnimation(slideInRight);
            controlFlipper.setOutAnimation(slideOutLeft);
            controlFlipper.setDisplayedChild(4);


        }

    }


    /**
     * Dispatches a click by view id. Panel buttons open their panel, and adjustment buttons also
     * set adjustmentMode and load the matching value into the seek bar. Ok and cancel return to
     * child 1, cancel after rolling back. Any other id only takes the snapshot.
     */
    public void myClickHandler(int resourceId) {

        // Every button except cancel snapshots params into tempParams first. Cancel then calls
        // restoreParams, which copies that snapshot back and undoes changes made since the last
        // button press.
        if (resourceId != R.id.button_lib_cancel) {
            tempParams.copyFrom(params);
        }
        if (resourceId == R.id.button_fx) {
            showControl(0);
            return;
        } else if (resourceId == R.id.button_frame) {
            showControl(1);
            return;
        } else if (resourceId == R.id.button_light) {
            showControl(2);
            return;
        } else if (resourceId == R.id.button_texture) {
            showControl(3);
            return;
        } else if (resourceId == R.id.button_filter_reset) {
            resetFilter();
            return;
        } else if (resourceId == R.id.button_brightness) {
            showControl(4);
            // The mode must be set before syncSeekBar so the bar shows the value for the new
            // adjustment.
            params.adjustmentMode = 0;
            syncSeekBar();
            return;
        } else if (resourceId == R.id.button_contrast) {
            // The contrast button opens slot 6 while temperature opens slot 5, matching the slots
            // updateButtonLabel fills.
            showControl(6);
            params.adjustmentMode = 1;
            syncSeekBar();
            return;
        } else if (resourceId == R.id.button_temperature) {
            showControl(5);
            params.adjustmentMode = 2;
            syncSeekBar();
            return;
        } else if (resourceId == R.id.button_saturation) {
            showControl(7);
            params.adjustmentMode = 3;
            syncSeekBar();
            return;
        } else if (resourceId == R.id.button_tint) {
            showControl(8);
            params.adjustmentMode = 4;
            syncSeekBar();
            return;
        } else if (resourceId == R.id.button_sharpen) {
            showControl(9);
            params.adjustmentMode = 5;
            syncSeekBar();
            return;
        } else if (resourceId == R.id.button_blur) {
            showControl(10);
            params.adjustmentMode = 6;
            syncSeekBar();
            return;
        } else if (resourceId == R.id.button_highlights) {
            showControl(11);
            params.adjustmentMode = 7;
            syncSeekBar();
            return;
        } else if (resourceId == R.id.button_shadows) {
            showControl(12);
            params.adjustmentMode = 8;
            syncSeekBar();
            return;
        } else if (resourceId == R.id.button_tilt_shift) {
            // The panel repaints the work bitmap, which a running apply is still drawing into.
            if (busy) {
                return;
            }
            // Child 5 of the flipper is shown for tilt-shift, and index -1 leaves the label as it
            // is.
            controlFlipper.setDisplayedChild(5);
            updateButtonLabel(-1);
            final FragmentManager fragmentManager = getFragmentManager();
            // A panel left under this tag from an earlier use is reused and shown again instead of
            // adding another.
            tiltFragment = (TiltFragment) fragmentManager.findFragmentByTag("my_tilt_fragment");
            if (tiltFragment == null) {
                tiltFragment = new TiltFragment();

                // The work bitmap gets a fresh copy of the source before the sharpen pass, so the
                // tilt fragment starts from unfiltered pixels.
                if (workBitmap == null) {
                    workBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                } else {
                    Canvas canvas = new Canvas(workBitmap);
                    Paint p = new Paint();
                    canvas.drawBitmap(sourceBitmap, 0, 0, p);
                }
                this.ensurePreview(this.getActivity());
                applySharpenPass(workBitmap);
                tiltFragment.setBitmaps(workBitmap, previewBitmap);
                // The panel edits a copy, so its cancel leaves params.tiltModel as it was.
                tiltFragment.setTiltModel(params.tiltModel == null ? null : new TiltModel(params.tiltModel));
                // Both outcomes notify adjustListener, remove the panel and re-render. Only
                // confirm stores the edited model in params.
                tiltFragment.setListener(new TiltFragment.TiltListener() {
                    @Override
                    public void onCancel() {
                        if (adjustListener != null) {
                            adjustListener.onAdjustChanged(true);
                        }
                        removeTiltFragment();
                        startApply();
                    }

                    @Override
                    public void onConfirm(TiltModel tiltModel) {
                        if (adjustListener != null) {
                            adjustListener.onAdjustChanged(true);
                        }
                        params.tiltModel = tiltModel;
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.remove(tiltFragment);
                        fragmentTransaction.commit();
                        startApply();
                    }
                });
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.lyrebird_lib_tilt_fragment_container, tiltFragment, "my_tilt_fragment");
                fragmentTransaction.commit();
            } else {

                // The reused panel gets the current bitmaps only where its own fields are null.
                if (previewBitmap == null) {
                    this.ensurePreview(this.getActivity());
                }
                if (tiltFragment.bitmap == null) tiltFragment.bitmap = workBitmap;
                if (tiltFragment.overlayBitmap == null) tiltFragment.overlayBitmap = previewBitmap;
                getFragmentManager().beginTransaction().show(tiltFragment).commit();
            }
            return;
        } else if (resourceId == R.id.button_auto_set_parameters) {
            // Measures the source on first use and applies the derived levels.
            autoAdjust();
            return;
        } else if (resourceId == R.id.button_lib_cancel) {
            restoreParams();
        } else if (resourceId != R.id.button_lib_ok) {
            return;
        }
        // Ok keeps the changes and cancel has rolled them back. Both end on child 1.
        viewSwitcher.setDisplayedChild(1);

    }

    /**
     * Copies the snapshot back only when params differs from it. The adapters are then reselected
     * and a new apply starts, so an unchanged state triggers no render.
     */
    private void restoreParams() {
        if (params.differsFrom(tempParams)) {
            params.copyFrom(tempParams);
            textureAdapter.setSelectedIndex(params.textureIndex);
            frameAdapter.setSelectedIndex(params.frameIndex);
            if (customListener != null) {
                // The custom listener draws the frame itself, so it is told the restored frame
                // index here.
                customListener.onItemSelected(params.frameIndex);
            }
            overlayAdapter.setSelectedIndex(params.overlayIndex);
            // A stored filter index at or above filterAdapter.getItemCount() falls back to 0 before it is
            // selected.
            if (params.filterIndex >= filterAdapter.getItemCount()) {
                params.filterIndex = 0;
            }
            filterAdapter.setSelectedIndex(params.filterIndex);

            this.startApply();

        }
    }

    /**
     * Fills the button array on first use, then copies the label of slot index into the
     * current-adjustment label. A negative index leaves the label unchanged.
     */
    private void updateButtonLabel(int index) {
        if (this.buttons == null) {
            this.buttons = new Button[14];
            this.buttons[0] = (Button) this.getView().findViewById(R.id.button_fx);
            this.buttons[1] = (Button) this.getView().findViewById(R.id.button_frame);
            this.buttons[2] = (Button) this.getView().findViewById(R.id.button_light);
            this.buttons[3] = (Button) this.getView().findViewById(R.id.button_texture);
            this.buttons[4] = (Button) this.getView().findViewById(R.id.button_brightness);
            // Slots 5 and 6 are filled out of order so temperature sits at 5 and contrast at 6,
            // the same positions myClickHandler passes to showControl.
            this.buttons[6] = (Button) this.getView().findViewById(R.id.button_contrast);
            this.buttons[5] = (Button) this.getView().findViewById(R.id.button_temperature);
            this.buttons[7] = (Button) this.getView().findViewById(R.id.button_saturation);
            this.buttons[8] = (Button) this.getView().findViewById(R.id.button_tint);
            this.buttons[9] = (Button) this.getView().findViewById(R.id.button_sharpen);
            this.buttons[10] = (Button) this.getView().findViewById(R.id.button_blur);
            this.buttons[11] = (Button) this.getView().findViewById(R.id.button_highlights);
            this.buttons[12] = (Button) this.getView().findViewById(R.id.button_shadows);
            this.buttons[13] = (Button) this.getView().findViewById(R.id.button_tilt_shift);

        }
        if (index >= 0) {
            label.setText(this.buttons[index].getText());
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // Dismisses the dialog so it is not left attached to a stopped activity. onPreExecute
        // shows it again on the next apply.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * Receives workBitmap after each apply finishes on the UI thread. The bitmap is reused by
     * later applies, so a receiver that keeps the pixels must copy them.
     */
    public interface OnBitmapReadyListener {
        void onBitmapReady(Bitmap bitmap);
    }

    /**
     * Each value listener stores the selected index for its list without rendering.
     */
    class OverlayValueListener implements EffectAdapter.OnItemValueListener {
        @Override
        public void onValueChanged(int itemIndex) {
            params.overlayIndex = itemIndex;
        }
    }

    class FrameValueListener implements EffectAdapter.OnItemValueListener {
        @Override
        public void onValueChanged(int itemIndex) {
            params.frameIndex = itemIndex;
        }
    }


    class FilterValueListener implements EffectAdapter.OnItemValueListener {
        @Override
        public void onValueChanged(int itemIndex) {
            params.filterIndex = itemIndex;
        }
    }

    class TextureValueListener implements EffectAdapter.OnItemValueListener {
        @Override
        public void onValueChanged(int itemIndex) {
            params.textureIndex = itemIndex;
        }
    }

    /**
     * Without pro, indices above freeCount open the pro prompt and change nothing. For example,
     * with freeCount 5, item 5 is allowed and item 6 is locked. An allowed pick reads all adapters
     * and re-renders.
     */
    class FrameLockListener implements EffectAdapter.OnItemLockListener {
        @Override
        public void onItemSelected(int itemIndex) {
            if (!EffectResources.proEnabled && itemIndex > frameAdapter.freeCount) {
                showProDialog();
            } else {
                pullAdapterState();
            }
        }
    }

    class OverlayLockListener implements EffectAdapter.OnItemLockListener {
        @Override
        public void onItemSelected(int itemIndex) {
            if (!EffectResources.proEnabled && itemIndex > overlayAdapter.freeCount) {
                showProDialog();
            } else {
                pullAdapterState();
            }
        }
    }

    class FilterLockListener implements EffectAdapter.OnItemLockListener {
        @Override
        public void onItemSelected(int itemIndex) {
            if (!EffectResources.proEnabled && itemIndex > filterAdapter.freeCount) {
                showProDialog();
            } else {
                pullAdapterState();
            }
        }
    }

    class TextureLockListener implements EffectAdapter.OnItemLockListener {
        @Override
        public void onItemSelected(int itemIndex) {
            if (!EffectResources.proEnabled && itemIndex > textureAdapter.freeCount) {
                showProDialog();
            } else {
                pullAdapterState();
            }
        }
    }

    /**
     * Writes the seek-bar value into the params field chosen by adjustmentMode and moves a number
     * hint above the thumb. The re-render waits until the touch ends.
     */
    class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seekHint == null) {
                seekHint = (TextView)

                        getView().findViewById(R.id.seekbar_hint);
            }
            if (hintLayoutParams == null) {
                hintLayoutParams = (LinearLayout.LayoutParams) seekHint.getLayoutParams();
            }
            // The bar must be a CustomSeekBarHint, because its thumb bounds place the hint.
            Rect seekThumbBounds = ((CustomSeekBarHint) seekBar).getSeekBarThumb().getBounds();
            seekHint.setText(String.valueOf(progress));
            seekHint.getPaint().getTextBounds(seekHint.getText().toString(), 0, seekHint.getText().length(), textBounds);
            // The hint is centred on the thumb. A thumb centre at x=300 and text 20 pixels wide
            // give a left margin of 290.
            hintLayoutParams.setMargins(seekThumbBounds.centerX() - textBounds.width() / 2, 0, 0, 0);
            seekHint.setLayoutParams(hintLayoutParams);
            // The mode order matches syncSeekBar, so the bar reads and writes the same field.
            if (params.adjustmentMode == 0) {
                params.setBrightness(progress);
            } else if (params.adjustmentMode == 1) {
                params.setContrast(progress);
            } else if (params.adjustmentMode == 2) {
                params.setTemperature(progress);
            } else if (params.adjustmentMode == 3) {
                params.setSaturation(progress);
            } else if (params.adjustmentMode == 4) {
                params.setTint(progress);
            } else if (params.adjustmentMode == 5) {
                params.setSharpen(progress);
            } else if (params.adjustmentMode == 6) {
                params.setBlur(progress);
            } else if (params.adjustmentMode == 7) {
                params.setHighlights(progress);
            } else if (params.adjustmentMode == 8) {
                params.setShadows(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (seekHint == null) {
                seekHint = (TextView)
                        getView().findViewById(R.id.seekbar_hint);
            }
            seekHint.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seekHint == null) {
                seekHint = (TextView)

                        getView().findViewById(R.id.seekbar_hint);
            }
            seekHint.setVisibility(View.INVISIBLE);
            // The single redraw happens here, once the value is final.
            refreshPreview();
        }
    }

    /**
     * Renders params onto workBitmap in the background, with a progress dialog and the busy flag
     * around the run. On the UI thread afterwards, it delivers the bitmap and starts one more run
     * if another apply was asked for in the meantime.
     */
    class ApplyEffectTask extends AsyncTask<Void, Void, Void> {
        /**
         * Cache fields belong to the task object, and startApply creates a new task for each run.
         */
        Bitmap cachedBitmap;
        int lastLevel = -1;

        Matrix scaleMatrix = new Matrix();

        Paint scalePaint = new Paint(Paint.FILTER_BITMAP_FLAG);

        // Renders the blur on a bitmap scaled down to 40% and caches it per level
        public Bitmap renderBlur(int strength) {

            // The cached bitmap is rebuilt and blurred again only when the strength changes or
            // nothing is cached yet.
            if (lastLevel != strength || cachedBitmap == null) {
                if (cachedBitmap == null) {
                    float fraction = 0.4F;
                    int w = Math.round(sourceBitmap.getWidth() * fraction);
                    int h = Math.round(sourceBitmap.getHeight() * fraction);
                    // Rounded up to even sizes. For example, a 1003 wide source gives 401.2, which
                    // rounds to 401 and becomes 402. Redrawn at 2.5 times this is 1005, wide
                    // enough to cover the source.
                    if (w % 2 == 1) {
                        w++;
                    }
                    if (h % 2 == 1) {
                        h++;
                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
                        final BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inDither = true;
                        options.inScaled = false;
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        options.inPurgeable = true;
                        cachedBitmap = BlurHelper.scaleBitmap(sourceBitmap, w, h, false);
                    } else {
                        cachedBitmap = Bitmap.createScaledBitmap(sourceBitmap, w, h, false);
                    }
                } else {
                    // The blur works in place, so the cached bitmap is refilled from the source at
                    // 0.4 scale before a different strength is applied.
                    Canvas canvas = new Canvas(cachedBitmap);
                    scaleMatrix.reset();
                    scaleMatrix.postScale(0.4F, 0.4F);
                    canvas.drawBitmap(sourceBitmap, scaleMatrix, scalePaint);
                }
                applyBlur(cachedBitmap, strength);
                lastLevel = strength;

            }
            return cachedBitmap;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // A detached fragment skips rendering, and busy is cleared at the end of this method.
            if (isAdded()) {
                // The source is redrawn each run so effects from the last render do not pile up.
                if (workBitmap == null) {
                    workBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                } else {
                    Canvas canvas = new Canvas(workBitmap);
                    Paint p = new Paint();
                    canvas.drawBitmap(sourceBitmap, 0, 0, p);
                }

                Canvas canvas = new Canvas(workBitmap);
                Paint p = new Paint();
                canvas.drawBitmap(sourceBitmap, 0, 0, p);

                // The 0.4-scale blurred bitmap is drawn at 2.5 times size, back to about full
                // size, over the fresh copy.
                if (params.blur > 0) {
                    Bitmap temp = renderBlur(params.blur);
                    Canvas scaledCanvas = new Canvas(workBitmap);
                    scaleMatrix.reset();
                    scaleMatrix.postScale(2.5F, 2.5F);
                    scaledCanvas.drawBitmap(temp, scaleMatrix, scalePaint);
                }

                if (params.tiltModel != null) {

                    // A tilt model in NONE mode needs no preview, so the blurred copy is built
                    // only when a mask will be drawn.
                    if (params.tiltModel.mode != TiltModel.TiltMode.NONE && previewBitmap == null) {
                        ensurePreview(getActivity());
                    }
                    if (params.tiltModel != null && previewBitmap != null && params.tiltModel.mode != TiltModel.TiltMode.NONE) {

                        // Blends the blurred preview into workBitmap through the tilt mask, then
                        // lightly sharpens the whole image.
                        TiltController.drawMasked(canvas, previewBitmap, workBitmap.getWidth(), workBitmap.getHeight(), params.tiltModel);
                        applySharpenPass(workBitmap);

                    }


                }
                if (isAdded()) {
                    applyToBitmap(workBitmap);
                    return null;
                }
                // A cancelled AsyncTask calls onCancelled rather than onPostExecute, so busy is
                // reset below on this path.
                cancel(true);

            }
            busy = false;
            return null;
        }

        /**
         * Layers are applied in a fixed order, and each one draws over the previous result:
         * filter, colour adjustments, sharpen pass, light overlay, texture, then frame. Reordering
         * them changes the final image.
         */
        void applyToBitmap(Bitmap bitmap) {
            // Indices up to 33 are built-in effects. Higher indices go to the light filter helper
            // shifted down by 34, so filter 40 becomes light filter 6.
            if (params.filterIndex <= 33){
                applyEffectById(params.filterIndex, bitmap);
            }else{
                if (lightFilterHelper == null){
                    lightFilterHelper = new LightFilterHelper(context);
                }
                lightFilterHelper.applyFilter(bitmap, params.filterIndex - 34);
            }
            // The adjustment chain runs only when at least one value differs from neutral, saving
            // a full-image pass.
            if (params.brightnessShift != 0 || params.contrastShift != 0 || params.getTemperatureShift() != 0 || params.getSaturationScale() != 1.0F || params.getTintShift() != 0 || params.highlightsAmount != 0.0F || params.shadowsAmount != 0) {
                applyAdjustments(bitmap);
            }
            if (params.sharpenAmount > 0.0F) {
                applySharpen(bitmap, 18,  params.sharpenAmount);
            }

            // Returns null for overlay index 0, which skips the blend.
            Bitmap overlay = loadOverlayBitmap(params.overlayIndex);


            if (overlay != null && !overlay.isRecycled()) {

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 || resolveModeIndex(overlayAdapter.getSelectedIndex()) != 0) {
                    // blendOverlay receives 2 (plain draw) for overlay index 2 and 1 (SCREEN) for
                    // any other index.
                    blendOverlay(overlay, bitmap, resolveModeIndex(params.overlayIndex));
                } else {
                    blendBitmaps(overlay, bitmap, resolveModeIndex(params.overlayIndex));
                }

            }

            // Textures are drawn at full resolution, not from thumbnails, in the final render.
            applyTexture(bitmap, params.textureIndex, false);

            // The frame is drawn only when no customListener is set. When one is set, restoreParams
            // reports the frame index to it instead.
            if (customListener == null) {
                applyFrame(bitmap, params.frameIndex, false);

            }

            Canvas c = new Canvas(bitmap);

            if (params.filterIndex < 2) {
                c.drawBitmap(bitmap, 0, 0, new Paint());
            }

        }

        void applyAdjustments(Bitmap bitmap) {
            applyAdjustmentChain(bitmap,
                    params.brightnessShift,
                    params.contrastShift,
                    params.getTemperatureShift(),
                    params.getSaturationScale(),
                    params.getTintShift(),
                    params.highlightsAmount, params.shadowsAmount);
        }

        @Override
        protected void onPostExecute(Void voids) {
            // Cleared first so the tilt-shift button works again even if later steps return early.
            busy = false;
            try {
                // The dialog may be null or already gone with its window, so failures here are
                // ignored.
                progressDialog.dismiss();

            } catch (Exception e) {
            }

            if (!isAdded()) {
                return;
            }
            // resultListener must be set before an apply completes, because it is called without a
            // null check.
            resultListener.onBitmapReady(workBitmap);
            // This task still counts as running here, so it is let go before the pending apply.
            if (applyPending) {
                applyPending = false;
                applyTask = null;
                startApply();
            }
        }

        @Override
        protected void onPreExecute() {
            // Set before the background work starts, blocking the tilt-shift panel from changing
            // workBitmap during the run.
            busy = true;
            try {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(context);
                }
                progressDialog.show();
            } catch (Exception e) {

            }
        }
    }

}
