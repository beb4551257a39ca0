package com.bramerel.awesome.filter.grid.squareartlibrary;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.awesome.filter.grid.tilt.TiltModel;

/**
 * Everything EffectFragment applies to a photo. The sliders run 0..100; brightness, contrast,
 * temperature, saturation, tint, highlights and shadows are neutral at 50, sharpen and blur are off
 * at 0. The setters keep, and the getters give, the shifts, scale and amounts that applyToBitmap
 * reads.
 */
public class FilterParams implements Parcelable {
    public int filterIndex;
    public int frameIndex;
    public int textureIndex;
    public int overlayIndex;
    /** Which slider the seek bar drives: 0 brightness ... 8 shadows. */
    public int adjustmentMode;
    int brightness;
    int contrast;
    int temperature;
    public int saturation;
    int tint;
    int sharpen;
    /** The blur slider; renderBlur blurs by it. */
    public int blur;
    int highlights;
    int shadows;
    /** brightness - 50, doubled: -100..100 levels added to each channel. */
    public int brightnessShift;
    /** contrast - 50, doubled: -100..100 percent of contrast. */
    public int contrastShift;
    /** -1..1; 0 leaves the light tones. */
    public float highlightsAmount;
    /** -1..1; 0 leaves the dark tones. */
    public float shadowsAmount;
    /** 0..2; 0 means no sharpening. */
    public float sharpenAmount;
    public TiltModel tiltModel;

    public FilterParams() {
        reset();
    }

    protected FilterParams(Parcel in) {
        filterIndex = in.readInt();
        frameIndex = in.readInt();
        textureIndex = in.readInt();
        overlayIndex = in.readInt();
        adjustmentMode = in.readInt();
        setBrightness(in.readInt());
        setContrast(in.readInt());
        setTemperature(in.readInt());
        setSaturation(in.readInt());
        setTint(in.readInt());
        setSharpen(in.readInt());
        setBlur(in.readInt());
        setHighlights(in.readInt());
        setShadows(in.readInt());
        tiltModel = in.readParcelable(TiltModel.class.getClassLoader());
    }

    /** Back to no filter, frame, light or texture, every slider neutral and no tilt-shift. */
    public void reset() {
        filterIndex = 0;
        frameIndex = 0;
        textureIndex = 0;
        overlayIndex = 0;
        setBrightness(50);
        setContrast(50);
        setTemperature(50);
        setSaturation(50);
        setTint(50);
        setSharpen(0);
        setBlur(0);
        setHighlights(50);
        setShadows(50);
        tiltModel = null;
    }

    /** Copies every value; the tilt model is copied too, so later moves of one leave the other. */
    public void copyFrom(FilterParams other) {
        filterIndex = other.filterIndex;
        frameIndex = other.frameIndex;
        textureIndex = other.textureIndex;
        overlayIndex = other.overlayIndex;
        adjustmentMode = other.adjustmentMode;
        setBrightness(other.brightness);
        setContrast(other.contrast);
        setTemperature(other.temperature);
        setSaturation(other.saturation);
        setTint(other.tint);
        setSharpen(other.sharpen);
        setBlur(other.blur);
        setHighlights(other.highlights);
        setShadows(other.shadows);
        tiltModel = other.tiltModel == null ? null : new TiltModel(other.tiltModel);
    }

    /** True when any value that shows in the picture differs; adjustmentMode does not count. */
    public boolean differsFrom(FilterParams other) {
        return filterIndex != other.filterIndex || frameIndex != other.frameIndex
                || textureIndex != other.textureIndex || overlayIndex != other.overlayIndex
                || brightness != other.brightness || contrast != other.contrast
                || temperature != other.temperature || saturation != other.saturation
                || tint != other.tint || sharpen != other.sharpen || blur != other.blur
                || highlights != other.highlights || shadows != other.shadows
                || tiltDiffers(other.tiltModel);
    }

    private boolean tiltDiffers(TiltModel other) {
        if (tiltModel == null || other == null) {
            return tiltModel != other;
        }
        return tiltModel.mode != other.mode || !tiltModel.matrix.equals(other.matrix);
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
        brightnessShift = (brightness - 50) * 2;
    }

    public int getContrast() {
        return contrast;
    }

    public void setContrast(int contrast) {
        this.contrast = contrast;
        contrastShift = (contrast - 50) * 2;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    /** -100..100; above 0 warmer (more red, less blue). */
    public int getTemperatureShift() {
        return (temperature - 50) * 2;
    }

    public void setSaturation(int saturation) {
        this.saturation = saturation;
    }

    /** 0..2, exactly 1 at 50. */
    public float getSaturationScale() {
        return saturation / 50f;
    }

    public int getTint() {
        return tint;
    }

    public void setTint(int tint) {
        this.tint = tint;
    }

    /** -100..100; above 0 towards magenta, below towards green. */
    public int getTintShift() {
        return (tint - 50) * 2;
    }

    public int getSharpen() {
        return sharpen;
    }

    public void setSharpen(int sharpen) {
        this.sharpen = sharpen;
        sharpenAmount = sharpen / 50f;
    }

    public int getBlur() {
        return blur;
    }

    public void setBlur(int blur) {
        this.blur = blur;
    }

    public int getHighlights() {
        return highlights;
    }

    public void setHighlights(int highlights) {
        this.highlights = highlights;
        highlightsAmount = (highlights - 50) / 50f;
    }

    public int getShadows() {
        return shadows;
    }

    public void setShadows(int shadows) {
        this.shadows = shadows;
        shadowsAmount = (shadows - 50) / 50f;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(filterIndex);
        dest.writeInt(frameIndex);
        dest.writeInt(textureIndex);
        dest.writeInt(overlayIndex);
        dest.writeInt(adjustmentMode);
        dest.writeInt(brightness);
        dest.writeInt(contrast);
        dest.writeInt(temperature);
        dest.writeInt(saturation);
        dest.writeInt(tint);
        dest.writeInt(sharpen);
        dest.writeInt(blur);
        dest.writeInt(highlights);
        dest.writeInt(shadows);
        dest.writeParcelable(tiltModel, flags);
    }

    public static final Creator<FilterParams> CREATOR = new Creator<FilterParams>() {
        @Override
        public FilterParams createFromParcel(Parcel in) {
            return new FilterParams(in);
        }

        @Override
        public FilterParams[] newArray(int size) {
            return new FilterParams[size];
        }
    };
}
