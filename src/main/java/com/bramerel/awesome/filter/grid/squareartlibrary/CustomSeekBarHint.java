package com.bramerel.awesome.filter.grid.squareartlibrary;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The adjustment slider. It hands out its thumb so the value hint can sit above it.
 */
public class CustomSeekBarHint extends SeekBar {

    public CustomSeekBarHint(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Drawable getSeekBarThumb() {
        return getThumb();
    }
}
