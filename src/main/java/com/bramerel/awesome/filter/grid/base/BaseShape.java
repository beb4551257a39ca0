package com.bramerel.awesome.filter.grid.base;

import android.graphics.Canvas;
import android.graphics.Xfermode;

/**
 * A vector shape that draws itself scaled to fit a target area, either filled or as an outline.
 */
public abstract class BaseShape {
    /**
     * Set on the shape's paints when a draw call passes useXfermode; null draws normally.
     */
    public Xfermode xfermode;
    /**
     * When set, drawShape skips the fill and strokes the outline with outlineColor and
     * outlineWidth.
     */
    public boolean outlineOnly = false;
    public int outlineColor;
    public float outlineWidth;

    /**
     * Draws the shape fitted into width x height, shifted by offsetX and offsetY.
     */
    public abstract void drawShape(Canvas canvas, float width, float height, float offsetX, float offsetY, boolean useXfermode);

    /**
     * Draws only the outline of the same shape.
     */
    public abstract void drawOutline(Canvas canvas, float width, float height, float offsetX, float offsetY, boolean useXfermode);
}
