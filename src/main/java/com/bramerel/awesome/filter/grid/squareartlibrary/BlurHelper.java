package com.bramerel.awesome.filter.grid.squareartlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Box blur in plain Java. Three box passes on each axis come close to a Gaussian.
 */
public class BlurHelper {
    /** Scale of the copies blur returns; TiltController and the blur layer scale them back by 2.5. */
    static final float SCALE = 0.4f;

    /**
     * Returns a blurred ARGB_8888 copy of src at 0.4 of its size, rounded up so that 2.5 times it
     * covers src. src is left as it is.
     */
    public Bitmap blur(Context context, Bitmap src, int radius) {
        int w = (int) Math.ceil(src.getWidth() * SCALE);
        int h = (int) Math.ceil(src.getHeight() * SCALE);
        Bitmap copy = scaleBitmap(src, w, h, true);
        blurBitmap(copy, radius);
        return copy;
    }

    /** Draws src into a new mutable ARGB_8888 bitmap of the given size. */
    public static Bitmap scaleBitmap(Bitmap src, int width, int height, boolean filter) {
        Bitmap scaled = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        matrix.setScale((float) width / src.getWidth(), (float) height / src.getHeight());
        Paint paint = new Paint();
        paint.setFilterBitmap(filter);
        new Canvas(scaled).drawBitmap(src, matrix, paint);
        return scaled;
    }

    /** Blurs a mutable bitmap in place; a radius below 1 leaves it unchanged. */
    static void blurBitmap(Bitmap bitmap, int radius) {
        if (radius < 1) {
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            boxPass(pixels, temp, w, h, radius, true);
            boxPass(temp, pixels, w, h, radius, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /** One running-sum box pass along rows or columns; edges repeat the border pixel. */
    private static void boxPass(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int stride = horizontal ? 1 : w;
        int div = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * w : line;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + clamp(i, length) * stride];
                a += p >>> 24;
                r += (p >> 16) & 0xFF;
                g += (p >> 8) & 0xFF;
                b += p & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * stride] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
                int add = in[start + clamp(i + radius + 1, length) * stride];
                int sub = in[start + clamp(i - radius, length) * stride];
                a += (add >>> 24) - (sub >>> 24);
                r += ((add >> 16) & 0xFF) - ((sub >> 16) & 0xFF);
                g += ((add >> 8) & 0xFF) - ((sub >> 8) & 0xFF);
                b += (add & 0xFF) - (sub & 0xFF);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
