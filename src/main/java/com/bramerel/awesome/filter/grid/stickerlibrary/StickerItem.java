/*
 * Holds one sticker's placement, either an integer type or a text, with its position and
 * transform, and carries it through Parcel. The transform starts reset, and setMatrix derives a
 * second, inverse matrix from it and an outer matrix; both matrices are handed out through the
 * DecorateItem getters. copyFrom and the Parcel constructor fill an item from another item or from
 * a parcel, and the parcel order is fixed by writeToParcel.
 */
package com.bramerel.awesome.filter.grid.stickerlibrary;

import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.awesome.filter.grid.canvas.DecorateItem;
import com.bramerel.awesome.filter.grid.canvas.TransformMatrix;

import java.io.Serializable;

public class StickerItem extends DecorateItem implements Parcelable, Serializable {
    /**
     * The Android framework looks up this static CREATOR field by name to rebuild items from a
     * Parcel.
     */
    public static final Creator<StickerItem> CREATOR = new ParcelCreator();
    TransformMatrix transform;
    public float posX;
    public float posY;
    /**
     * Stays null until setMatrix is given a non-null matrix, or until copyFrom or a parcel
     * supplies one.
     */
    TransformMatrix inverseTransform;
    /**
     * The int constructor sets only type and the String constructor sets only text, so the other
     * field keeps its default of 0 or null.
     */
    int type;
    String text;


    static class ParcelCreator implements Creator<StickerItem> {
        ParcelCreator() {
        }

        public StickerItem create(Parcel parcel) {
            return new StickerItem(parcel);
        }

        public StickerItem[] createArray(int size) {
            return new StickerItem[size];
        }

        @Override
        public StickerItem createFromParcel(Parcel parcel) {
            return create(parcel);
        }

        @Override
        public StickerItem[] newArray(int size) {
            return createArray(size);
        }
    }

    public StickerItem(int type) {
        this.transform = new TransformMatrix();
        this.transform.reset();
        this.type = type;
    }

    public StickerItem(String text) {
        this.transform = new TransformMatrix();
        this.transform.reset();
        this.text = text;
    }

    @Override
    public TransformMatrix getTransform() {
        return this.transform;
    }

    // Stores the inverse of the given matrix concatenated with the current transform.
    @Override
    public void setMatrix(Matrix matrix) {
        if (matrix != null) {
            TransformMatrix inverse = new TransformMatrix();
            matrix.invert(inverse);
            TransformMatrix current = new TransformMatrix();
            current.set(this.transform);
            inverse.preConcat(current);
            this.inverseTransform = inverse;
        }
    }

    /**
     * Each matrix is copied into a new object, so the two items can then be changed separately; a
     * null matrix in the source keeps this item's own one. text is not copied.
     */
    public void copyFrom(StickerItem stickerItem) {
        if (stickerItem.transform != null) {
            this.transform = new TransformMatrix(stickerItem.transform);
        }
        if (stickerItem.inverseTransform != null) {
            this.inverseTransform = new TransformMatrix(stickerItem.inverseTransform);
        }
        this.posX = stickerItem.posX;
        this.posY = stickerItem.posY;
        this.type = stickerItem.type;
    }

    @Override
    public TransformMatrix getInverseTransform() {
        return this.inverseTransform;
    }

    public int getType() {
        return this.type;
    }

    public String getText() {
        return this.text;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them; changing either method without
     * the other would shift every field after the change.
     */
    public StickerItem(Parcel parcel) {
        this.posX = parcel.readFloat();
        this.posY = parcel.readFloat();
        this.transform = (TransformMatrix) parcel.readParcelable(TransformMatrix.class.getClassLoader());
        this.inverseTransform = (TransformMatrix) parcel.readParcelable(TransformMatrix.class.getClassLoader());
        this.type = parcel.readInt();
        this.text = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeFloat(this.posX);
        parcel.writeFloat(this.posY);
        parcel.writeParcelable(this.transform, flags);
        parcel.writeParcelable(this.inverseTransform, flags);
        parcel.writeInt(this.type);
        parcel.writeString(this.text);
    }
}
