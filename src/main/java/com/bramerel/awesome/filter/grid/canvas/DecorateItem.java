package com.bramerel.awesome.filter.grid.canvas;

import android.graphics.Matrix;

/**
 * An item placed over a canvas through a transform, from item coordinates to view coordinates.
 */
public abstract class DecorateItem {

    public abstract TransformMatrix getTransform();

    /**
     * Stores an inverse transform built from the given matrix and the current transform.
     */
    public abstract void setMatrix(Matrix matrix);

    public abstract TransformMatrix getInverseTransform();
}
