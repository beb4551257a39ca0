package com.bramerel.awesome.filter.grid.image;

import android.graphics.BitmapFactory;
import android.graphics.Point;

import java.io.File;

/**
 * Reads an image's size from its header, without decoding the pixels.
 */
public class ImageSizeReader {

    /**
     * Returns the size the image has once fitted within max on its longer side (smaller images
     * keep their size), or null when the file is not a readable image. 3000x1500 with max 1500
     * gives 1500x750.
     */
    public static Point readSize(File file, int max) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int width = options.outWidth;
        int height = options.outHeight;
        if (width <= 0 || height <= 0) {
            return null;
        }
        int longer = Math.max(width, height);
        if (longer > max) {
            width = Math.round(width * (float) max / longer);
            height = Math.round(height * (float) max / longer);
        }
        return new Point(width, height);
    }
}
