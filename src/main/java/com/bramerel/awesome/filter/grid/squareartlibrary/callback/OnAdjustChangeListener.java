package com.bramerel.awesome.filter.grid.squareartlibrary.callback;

/**
 * Told when the tilt-shift panel closes, with OK or cancel.
 */
public interface OnAdjustChangeListener {
    void onAdjustChanged(boolean changed);
}
