package com.bramerel.awesome.filter.grid.collage;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.editlab.photo.editor.studio.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the editors' results into the app's picture folder and registers them in the media store,
 * where the "my collages" gallery finds them.
 */
public class SavedImageHelper {

    /**
     * Called by SaveActivity for the image it shows. saveToGallery has already written the file
     * and its media-store row, so nothing is left to do here.
     */
    public static void onImageSaved(String path) {
    }

    /**
     * Writes the bitmap as a JPEG into Pictures/&lt;directory&gt;/ and inserts its media-store row.
     *
     * @return the file path, or null if the file or the row could not be written
     */
    public static String saveToGallery(Context context, Bitmap bitmap) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), context.getString(R.string.directory));
        dir.mkdirs();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_MODIFIED, file.lastModified() / 1000);
        // The media store names a bucket by the lower-cased path of its folder.
        values.put(MediaStore.Images.Media.BUCKET_ID, dir.getAbsolutePath().toLowerCase().hashCode());
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, dir.getName());
        values.put(MediaStore.Images.Media.ORIENTATION, 0);
        if (context.getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) == null) {
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * Saves the editor's result with saveToGallery and opens SaveActivity on it, or shows a toast
     * when it could not be saved.
     */
    public static void saveAndShow(Activity activity, Bitmap bitmap) {
        String path = saveToGallery(activity, bitmap);
        if (path == null) {
            Toast.makeText(activity, R.string.save_image_failed, Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(activity, SaveActivity.class);
        intent.putExtra("imagePath", path);
        activity.startActivity(intent);
    }
}
