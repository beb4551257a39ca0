/*
 * Feeds a GridView with the stickers of one group, which setStickers can swap, and decodes each
 * thumbnail on a background AsyncTask. getView recycles cells through a view holder, shows the
 * selection badge from selectedCount, and calls loadThumbnail for items not marked loaded.
 * loadThumbnail first asks cancelPotentialLoad whether the cell already runs a task for the same
 * key. If not, it installs a LoadingDrawable that shows the placeholder and holds a weak reference
 * to the new task. That reference lets getLoadTask find the task from the ImageView, and lets
 * onPostExecute drop results meant for cells recycled since.
 */
package com.bramerel.awesome.filter.grid.stickerlibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.editlab.photo.editor.studio.R;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * 贴纸网格的适配器，缩略图在后台解码
 */
public class StickerGridAdapter extends BaseAdapter {
  StickerGridItem[] stickers;
  LayoutInflater inflater;
  Bitmap placeholderBitmap;
  BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
  Context context;
  GridView gridView;

  ThumbnailViewHolder holder;

  public StickerGridAdapter(Context context, StickerGridItem[] stickers, GridView gridView) {
    this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.gridView = gridView;
    this.placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_photo);
    this.context = context;
    // inSampleSize 2 halves each dimension of decoded thumbnails, e.g. 200x200 becomes 100x100, a
    // quarter of the pixels.
    decodeOptions.inSampleSize = 2;
    this.stickers = stickers;
  }

  public static boolean cancelPotentialLoad(long keyId, ImageView imageView) {
    ThumbnailLoadTask loadTask = getLoadTask(imageView);

    if (loadTask != null) {
      final long taskKeyId = loadTask.keyId;
      // keyId is 0 until doInBackground stores the key, so a task that has not started yet is
      // always cancelled; otherwise a different key means the cell was recycled for another
      // position.
      if ((taskKeyId == 0) || (taskKeyId != keyId)) {
        loadTask.cancel(true);
      } else {
        // The same keyId is already being loaded.
        return false;
      }
    }
    // No task associated with the ImageView, or an existing task was cancelled.
    return true;
  }


  private static ThumbnailLoadTask getLoadTask(ImageView imageView) {
    if (imageView != null) {
      final Drawable drawable = imageView.getDrawable();
      // Only a cell still showing the placeholder LoadingDrawable yields a task; once the real
      // bitmap is set, none is found.
      if (drawable instanceof LoadingDrawable) {
        final LoadingDrawable loadingDrawable = (LoadingDrawable)drawable;
        return loadingDrawable.getTask();
      }
    }
    return null;
  }

  public StickerGridItem getSticker(int position) {
    return stickers[position];
  }

  public void loadThumbnail(long keyId, ImageView photoImgView, int resId) {
    if (cancelPotentialLoad(keyId, photoImgView)) {
      final ThumbnailLoadTask task = new ThumbnailLoadTask(photoImgView, context.getResources(), resId);
      final LoadingDrawable loadingDrawable = new LoadingDrawable(context.getResources(), placeholderBitmap, task);
      photoImgView.setImageDrawable(loadingDrawable);
      // getView passes the grid position as keyId, so tasks are matched by position.
      task.execute(new Long[]{keyId});
    }
  }

  public void setStickers(StickerGridItem[] stickers) {
    this.stickers = stickers;
  }

  @Override
  public int getCount() {
    return stickers.length;
  }

  @Override
  public Object getItem(int position) {
    return getSticker(position);
  }

  @Override
  public long getItemId(int position) {
    // Ids are positions, so after setStickers the same id can stand for a different sticker.
    return position;
  }

  static class ThumbnailViewHolder {
    ImageView thumbnail;
    ImageView selectedBadge;
  }

  static class LoadingDrawable extends BitmapDrawable {
    private final WeakReference<ThumbnailLoadTask> taskRef;

    public LoadingDrawable(Resources res, Bitmap bitmap, ThumbnailLoadTask loadTask) {
      super(res, bitmap);
      taskRef = new WeakReference<ThumbnailLoadTask>(loadTask);
    }

    public ThumbnailLoadTask getTask() {
      return taskRef.get();
    }
  }

  @SuppressLint("NewApi")
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view;
    if (convertView == null) {
      view = inflater.inflate(R.layout.item_sticker_grid, null);
      holder = new ThumbnailViewHolder();
      holder.thumbnail = (ImageView)view.findViewById(R.id.imageView);
      holder.selectedBadge = (ImageView)view.findViewById(R.id.image_view_item_selected);
      view.setTag(holder);
    }
    else {
      view = convertView;
      holder = (ThumbnailViewHolder)view.getTag();
    }

    if (stickers[position].loaded == false) {
      // Runs on each bind of an item not marked loaded; cancelPotentialLoad keeps an in-flight
      // task whose key matches this position.
      loadThumbnail(position, holder.thumbnail, stickers[position].resId);
    }
    if (stickers[position].selectedCount > 0) {
      if (holder.selectedBadge.getVisibility() == View.INVISIBLE) {
        holder.selectedBadge.setVisibility(View.VISIBLE);
      }
    }
    else {
      if (holder.selectedBadge.getVisibility() == View.VISIBLE) {
        holder.selectedBadge.setVisibility(View.INVISIBLE);
      }
    }
    return view;
  }

  class ThumbnailLoadTask extends AsyncTask<Long, Void, Bitmap> {
    private final WeakReference<ImageView> imageRef;
    private long keyId = 0;
    private int resId;
    private Resources resources;

    public ThumbnailLoadTask(ImageView imageView, Resources res, Integer resId) {
      imageRef = new WeakReference<ImageView>(imageView);
      this.resId = resId;
      this.resources = res;
    }

    @Override
    protected Bitmap doInBackground(Long... params) {
      keyId = params[0];
      return BitmapFactory.decodeResource(resources, resId, decodeOptions);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {

      // A cancelled task drops its bitmap.
      if (isCancelled()) {
        bitmap = null;
      }

      if (imageRef != null && bitmap != null) {
        final ImageView imageView = imageRef.get();
        final ThumbnailLoadTask loadTask = getLoadTask(imageView);
        // The bitmap is set only if the view still exists and its placeholder still points to this
        // task, so a cell recycled for another position keeps its newer load.
        if (this == loadTask && imageView != null) {
          imageView.setImageBitmap(bitmap);
        }
      }
    }

  }
}
