package com.bramerel.awesome.filter.grid.helper;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns the Uri of a gallery pick into a file path and tells the callback. A content Uri is looked
 * up in the media store by its DATA column; any other Uri is taken as a file Uri.
 */
public class ImagePicker {
    /**
     * The path of the last picked image, set before the callback runs.
     */
    public String selectedImagePath;
    private final Activity activity;
    private Callback callback;

    public interface Callback {
        void onImageSelected();
    }

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * The callback runs only when a path was found for the picked Uri.
     */
    public void handleGalleryResult(Intent data) {
        Uri uri = data.getData();
        String path = null;
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = activity.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
                cursor.close();
            }
        } else {
            path = uri.getPath();
        }
        if (path != null) {
            selectedImagePath = path;
            callback.onImageSelected();
        }
    }
}
