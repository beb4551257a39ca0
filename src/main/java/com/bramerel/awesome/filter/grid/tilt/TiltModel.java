package com.bramerel.awesome.filter.grid.tilt;

import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One tilt-shift mask in work-bitmap pixels. The shaders are clear over the sharp band or disc
 * and opaque away from it, so a DST_IN pass keeps the blurred image only where it belongs.
 * matrix moves the mask; updateShaders applies it.
 */
public class TiltModel implements Parcelable {
    public TiltMode mode;
    public Matrix matrix = new Matrix();
    /** Soft mask used for the result and the resting preview. */
    public Shader shader;
    /** Harder, lighter mask shown while a finger is down or a fade runs. */
    public Shader activeShader;
    int width;
    int height;

    public TiltModel(TiltMode mode, int width, int height) {
        this.mode = mode;
        this.width = width;
        this.height = height;
        createShaders();
    }

    /** Copy with its own matrix, so edits on one leave the other. */
    public TiltModel(TiltModel other) {
        this(other.mode, other.width, other.height);
        matrix.set(other.matrix);
        updateShaders();
    }

    protected TiltModel(Parcel in) {
        this(TiltMode.values()[in.readInt()], in.readInt(), in.readInt());
        float[] values = new float[9];
        in.readFloatArray(values);
        matrix.setValues(values);
        updateShaders();
    }

    /** NONE has no shaders. */
    private void createShaders() {
        int opaque = 0xFF000000;
        int clear = 0x00000000;
        int light = 0x99000000;
        float min = Math.min(width, height);
        if (mode == TiltMode.LINEAR) {
            // A horizontal band through the centre: sharp over a quarter of the height, then a fade of
            // an eighth on each side.
            float center = height / 2f;
            float band = height / 8f;
            float fade = height / 8f;
            float top = center - band - fade;
            float total = 2 * (band + fade);
            shader = new LinearGradient(0, top, 0, top + total, new int[]{opaque, clear, clear, opaque},
                    new float[]{0, fade / total, (fade + 2 * band) / total, 1}, Shader.TileMode.CLAMP);
            activeShader = new LinearGradient(0, top, 0, top + total, new int[]{light, clear, clear, light},
                    new float[]{0, 0.9f * fade / total, 1 - 0.9f * fade / total, 1}, Shader.TileMode.CLAMP);
        } else if (mode == TiltMode.RADIAL) {
            float radius = min / 3f;
            shader = new RadialGradient(width / 2f, height / 2f, radius, new int[]{clear, clear, opaque},
                    new float[]{0, 0.5f, 1}, Shader.TileMode.CLAMP);
            activeShader = new RadialGradient(width / 2f, height / 2f, radius, new int[]{clear, clear, light},
                    new float[]{0, 0.9f, 1}, Shader.TileMode.CLAMP);
        }
        updateShaders();
    }

    /** Points both shaders at the current matrix. */
    public void updateShaders() {
        if (shader != null) {
            shader.setLocalMatrix(matrix);
            activeShader.setLocalMatrix(matrix);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mode.ordinal());
        dest.writeInt(width);
        dest.writeInt(height);
        float[] values = new float[9];
        matrix.getValues(values);
        dest.writeFloatArray(values);
    }

    public static final Creator<TiltModel> CREATOR = new Creator<TiltModel>() {
        @Override
        public TiltModel createFromParcel(Parcel in) {
            return new TiltModel(in);
        }

        @Override
        public TiltModel[] newArray(int size) {
            return new TiltModel[size];
        }
    };

    public enum TiltMode {
        NONE(0), RADIAL(1), LINEAR(2);

        private final int index;

        TiltMode(int index) {
            this.index = index;
        }

        /** Slot of the mode's button in TiltFragment. */
        public int getIndex() {
            return index;
        }
    }
}
