/*
 * Carries a transform matrix through a Parcel: writeToParcel writes the nine values from getValues
 * as one float array, and CREATOR reads them back into a new instance with setValues, so both
 * sides must keep the same length and order.
 */
package com.bramerel.awesome.filter.grid.canvas;

import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Matrix that can be written to a Parcel as its nine values.
 */
public class TransformMatrix extends Matrix implements Parcelable {
    public static final Creator<TransformMatrix> CREATOR = new Creator<TransformMatrix>() {

        @Override
        public TransformMatrix createFromParcel(Parcel parcel) {
            // Nine, matching the array writeToParcel writes, since readFloatArray needs equal
            // lengths.
            float[] values = new float[9];
            parcel.readFloatArray(values);
            TransformMatrix matrix = new TransformMatrix();
            matrix.setValues(values);
            return matrix;
        }

        @Override
        public TransformMatrix[] newArray(int size) {
            return new TransformMatrix[size];
        }
    };

    public TransformMatrix() {
    }

    public TransformMatrix(Matrix src) {
        super(src);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        float[] values = new float[9];
        getValues(values);
        parcel.writeFloatArray(values);
    }
}
