package com.bramerel.awesome.filter.grid.lightfilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;

/**
 * The light filters that follow the 34 built-in ones: each screens a glow of its own colour,
 * strongest in the middle and fading to the corners, over the picture.
 */
public class LightFilterHelper {
    /** Warm gold, rose and sky blue; one per light filter thumb in EffectResources. */
    static final int[] colors = {0xCCFFB040, 0xCCFF6090, 0xCC60B0FF};

    public LightFilterHelper(Context context) {
    }

    /** Applies the light filter at index (filter index - 34) to a mutable bitmap, in place. */
    public void applyFilter(Bitmap bitmap, int index) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new RadialGradient(w / 2f, h / 2f, (float) Math.hypot(w, h) / 2f,
                colors[index], colors[index] & 0x00FFFFFF, Shader.TileMode.CLAMP));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        new Canvas(bitmap).drawRect(0, 0, w, h, paint);
    }
}
