package com.bramerel.awesome.filter.grid.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.util.DisplayMetrics;

import com.bramerel.awesome.filter.grid.collage.BitmapUtils;

import java.io.IOException;

/**
 * Decodes an image file no larger than a given size and turned upright by its EXIF orientation.
 */
public class BitmapLoader {

    /**
     * Decodes path with the smallest power-of-two sample size that keeps both sides at or under
     * max, then rotates it by the EXIF orientation. sampleOut[0] receives the sample size and
     * exifOut[0] the rotation in degrees (0, 90, 180 or 270). Returns null when the file cannot
     * be read as an image.
     */
    public static Bitmap decodeBitmap(String path, int max, int[] sampleOut, int[] exifOut) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0)
            return null;

        int sampleSize = 1;
        while (options.outWidth / sampleSize > max || options.outHeight / sampleSize > max)
            sampleSize *= 2;

        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null)
            return null;

        int degrees = getRotation(path);
        bitmap = BitmapUtils.rotate(bitmap, degrees);
        sampleOut[0] = sampleSize;
        exifOut[0] = degrees;
        return bitmap;
    }

    /**
     * The longer side of the screen: a bitmap shown for cropping needs no more pixels than that.
     */
    public static int getMaxSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Clockwise degrees the image must turn to stand upright; 0 when the file has no EXIF data.
     */
    static int getRotation(String path) {
        int orientation;
        try {
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            return 0;
        }
        return exifToDegrees(orientation);
    }

    /**
     * Clockwise degrees for an EXIF orientation tag value; 0 for any tag that does not turn.
     */
    public static int exifToDegrees(int orientation) {
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
            return 90;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
            return 180;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
            return 270;
        return 0;
    }
}
