package com.bramerel.awesome.filter.grid.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.bramerel.awesome.filter.grid.collage.BitmapUtils;
import com.bramerel.awesome.filter.grid.gallery.GalleryItem;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Decodes one gallery item in the background, from its file or, without a path, from its
 * media-store id, sampled down towards the requested size and turned by its orientation. The task
 * is tied to its view through a LoaderDrawable, so a recycled view drops a stale load.
 */
public class ThumbnailLoader extends AsyncTask<Long, Void, Bitmap> {
    private final WeakReference<ImageView> imageRef;
    private final ContentResolver contentResolver;
    private final GalleryItem item;
    private final int size;
    private volatile long position = -1;

    /**
     * @param fullscreen whether the load fills a fullscreen page; the grid and the pager ask for
     *                   the same size, so it changes nothing here
     */
    public ThumbnailLoader(Context context, ImageView imageView, GalleryItem item, boolean fullscreen,
            int size) {
        this.imageRef = new WeakReference<>(imageView);
        this.contentResolver = context.getContentResolver();
        this.item = item;
        this.size = size;
    }

    /**
     * Returns false when the view is already loading the same position; otherwise cancels the
     * view's running load, if any, and returns true.
     */
    public static boolean shouldLoad(long position, ImageView imageView) {
        ThumbnailLoader loader = getLoader(imageView);
        if (loader != null) {
            if (loader.position == position) {
                return false;
            }
            loader.cancel(true);
        }
        return true;
    }

    /**
     * The load of a view, found only while its LoaderDrawable is still shown.
     */
    private static ThumbnailLoader getLoader(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof LoaderDrawable) {
                return ((LoaderDrawable) drawable).getLoader();
            }
        }
        return null;
    }

    @Override
    protected Bitmap doInBackground(Long... params) {
        position = params[0];
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(options);
        // Halve while both sides stay at or above the size.
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= size
                && options.outHeight / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decode(options);
        return bitmap == null ? null : BitmapUtils.rotate(bitmap, item.getOrientation());
    }

    private Bitmap decode(BitmapFactory.Options options) {
        if (item.getPath() != null) {
            return BitmapFactory.decodeFile(item.getPath(), options);
        }
        try (InputStream in = contentResolver.openInputStream(ContentUris.withAppendedId(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, item.getImageId()))) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (isCancelled() || bitmap == null) {
            return;
        }
        ImageView imageView = imageRef.get();
        // Only the load the view still shows may set its bitmap.
        if (imageView != null && getLoader(imageView) == this) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Placeholder shown while a load runs; it holds the load weakly so the view can find it.
     */
    public static class LoaderDrawable extends BitmapDrawable {
        private final WeakReference<ThumbnailLoader> loaderRef;

        public LoaderDrawable(Resources res, Bitmap bitmap, ThumbnailLoader loader) {
            super(res, bitmap);
            loaderRef = new WeakReference<>(loader);
        }

        public ThumbnailLoader getLoader() {
            return loaderRef.get();
        }
    }
}
