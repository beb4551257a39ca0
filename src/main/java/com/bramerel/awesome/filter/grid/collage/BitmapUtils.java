package com.bramerel.awesome.filter.grid.collage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.widget.TextView;

import com.bramerel.awesome.filter.grid.crop.BitmapLoader;

/**
 * Image sizes derived from the screen, and the sampled decode the pickers share.
 */
public class BitmapUtils {

    /**
     * The longer screen side, capped at base, divided by divisor.
     */
    public static int getMaxImageSize(Context context, int divisor, float base) {
        return (int) Math.min(base, BitmapLoader.getMaxSize(context)) / divisor;
    }

    /**
     * Half of getMaxImageSize, for the two-column grids.
     */
    public static int getThumbnailSize(Context context, int divisor, float base) {
        return getMaxImageSize(context, divisor * 2, base);
    }

    /**
     * base scaled from a 1920 px screen to this one, divided by divisor.
     */
    public static int scaleSize(Context context, int divisor, float base) {
        return Math.round(base * BitmapLoader.getMaxSize(context) / 1920f / divisor);
    }

    public static void styleTitle(Context context, TextView title) {
        title.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Frees what it can before the editor decodes a large image.
     */
    public static void prepareLaunch(Activity activity) {
        System.gc();
    }

    /**
     * Decodes the file with the largest power-of-two sample that keeps it at least width wide.
     * Returns null when the file is not an image.
     */
    public static Bitmap decodeSampled(String path, int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0) {
            return null;
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The bitmap turned clockwise by degrees. A turned copy replaces the bitmap, which is recycled.
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
