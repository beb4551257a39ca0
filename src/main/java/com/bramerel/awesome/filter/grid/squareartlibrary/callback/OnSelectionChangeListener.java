package com.bramerel.awesome.filter.grid.squareartlibrary.callback;

/**
 * Told which control EffectFragment shows: 0-3 the lists, 4-12 the sliders.
 */
public interface OnSelectionChangeListener {
    void onSelectionChanged(int position);
}
