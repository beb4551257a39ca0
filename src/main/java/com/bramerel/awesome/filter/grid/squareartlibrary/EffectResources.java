package com.bramerel.awesome.filter.grid.squareartlibrary;

import android.content.Context;

import com.editlab.photo.editor.studio.R;

/**
 * The items of EffectFragment's four lists. Index 0 of the frame, texture and light lists is "none";
 * filterThumbs has the 34 built-in filters, then one entry per light filter.
 */
public class EffectResources {
    /** Texture blend modes; any other value screens. */
    public static final int modeScreen = 0;
    public static final int modeMultiply = 1;
    public static final int modeOverlay = 2;

    /** Items past the free count need this; nothing in the app turns it on. */
    public static boolean proEnabled = false;

    public static int[] frameThumbs = {R.drawable.effect_none_thumb,
            R.drawable.frame_thumb_1, R.drawable.frame_thumb_2, R.drawable.frame_thumb_3,
            R.drawable.frame_thumb_4, R.drawable.frame_thumb_5, R.drawable.frame_thumb_6};
    public static int[] frameImages = {R.drawable.effect_none_thumb,
            R.drawable.frame_1, R.drawable.frame_2, R.drawable.frame_3,
            R.drawable.frame_4, R.drawable.frame_5, R.drawable.frame_6};

    public static int[] textureThumbs = {R.drawable.effect_none_thumb,
            R.drawable.texture_thumb_1, R.drawable.texture_thumb_2, R.drawable.texture_thumb_3,
            R.drawable.texture_thumb_4, R.drawable.texture_thumb_5, R.drawable.texture_thumb_6};
    public static int[] textureImages = {R.drawable.effect_none_thumb,
            R.drawable.texture_1, R.drawable.texture_2, R.drawable.texture_3,
            R.drawable.texture_4, R.drawable.texture_5, R.drawable.texture_6};
    public static int[] textureModes = {modeScreen,
            modeMultiply, modeOverlay, modeScreen, modeMultiply, modeOverlay, modeScreen};

    public static int[] lightThumbs = {R.drawable.effect_none_thumb,
            R.drawable.light_thumb_1, R.drawable.light_thumb_2, R.drawable.light_thumb_3,
            R.drawable.light_thumb_4, R.drawable.light_thumb_5, R.drawable.light_thumb_6};
    public static int[] lightImages = {R.drawable.effect_none_thumb,
            R.drawable.light_1, R.drawable.light_2, R.drawable.light_3,
            R.drawable.light_4, R.drawable.light_5, R.drawable.light_6};

    public static int[] filterThumbs = {R.drawable.effect_none_thumb,
            R.drawable.filter_thumb_1, R.drawable.filter_thumb_2, R.drawable.filter_thumb_3,
            R.drawable.filter_thumb_4, R.drawable.filter_thumb_5, R.drawable.filter_thumb_6,
            R.drawable.filter_thumb_7, R.drawable.filter_thumb_8, R.drawable.filter_thumb_9,
            R.drawable.filter_thumb_10, R.drawable.filter_thumb_11, R.drawable.filter_thumb_12,
            R.drawable.filter_thumb_13, R.drawable.filter_thumb_14, R.drawable.filter_thumb_15,
            R.drawable.filter_thumb_16, R.drawable.filter_thumb_17, R.drawable.filter_thumb_18,
            R.drawable.filter_thumb_19, R.drawable.filter_thumb_20, R.drawable.filter_thumb_21,
            R.drawable.filter_thumb_22, R.drawable.filter_thumb_23, R.drawable.filter_thumb_24,
            R.drawable.filter_thumb_25, R.drawable.filter_thumb_26, R.drawable.filter_thumb_27,
            R.drawable.filter_thumb_28, R.drawable.filter_thumb_29, R.drawable.filter_thumb_30,
            R.drawable.filter_thumb_31, R.drawable.filter_thumb_32, R.drawable.filter_thumb_33,
            R.drawable.light_filter_thumb_0, R.drawable.light_filter_thumb_1, R.drawable.light_filter_thumb_2};

    /** Bytes this app may use at most; below 1.024E07 textures and lights decode at half size. */
    public static long getMemorySize() {
        return Runtime.getRuntime().maxMemory();
    }

    /** Items up to and including this index are free in every list. */
    public static int getFreeItemCount(Context context) {
        return context.getResources().getInteger(R.integer.effect_free_item_count);
    }

    /** Locks the pro items again. */
    public static void reset(Context context) {
        proEnabled = false;
    }

    public interface OnPresetSetupListener {
        void onSetup();
    }

    public interface OnResetListener {
        void onReset();
    }

    public interface OnProRequiredListener {
        void onProRequired();
    }
}
