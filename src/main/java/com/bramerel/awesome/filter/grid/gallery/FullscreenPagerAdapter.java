package com.bramerel.awesome.filter.grid.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.editlab.photo.editor.studio.R;
import com.bramerel.awesome.filter.grid.util.ThumbnailLoader;
import com.bramerel.awesome.filter.grid.collage.BitmapUtils;

import java.util.ArrayList;

/**
 * Pager over gallery items for the fullscreen viewer; each page is inflated when needed and
 * removed again in destroyItem.
 */
public class FullscreenPagerAdapter extends PagerAdapter {
  private final Context context;
  private ArrayList<GalleryItem> items;
  private Bitmap placeholder;
  private int thumbnailSize;

  /**
   * Constructor for pager adapter.
   *
   * @param context application context
   * @param items items to load
   */
  public FullscreenPagerAdapter(Context context, ArrayList<GalleryItem> items) {
    this.context = context;
    this.items = items;
    placeholder =
        BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_photo);
    // Same size arguments as the grid adapter, so both request images at the same size.
    thumbnailSize = BitmapUtils.getThumbnailSize(context, 1, 1500.0F);
  }

  /**
   * Load image on background.
   *
   * @param position position of the chosen item
   * @param thumbnail {ImageView} thumbnail
   * @param item metadata for the item
   */
  private void loadImage(long position, ImageView thumbnail, GalleryItem item) {
    if (ThumbnailLoader.shouldLoad(position, thumbnail)) {
      ThumbnailLoader loader =
          new ThumbnailLoader(context, thumbnail, item, true, thumbnailSize);
      thumbnail.setImageDrawable(
          new ThumbnailLoader.LoaderDrawable(context.getResources(), placeholder, loader));
      loader.execute(new Long[] {position});
    }
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    LayoutInflater inflater =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(
        R.layout.layout_fullscreen, container, false);
    // An out-of-range position gets an inflated page that is never added to the container.
    if (position >= items.size()) return view;

    ImageView thumbnail = (ImageView) view.findViewById(R.id.imv_fullscreen_content);
    GalleryItem item = items.get(position);
    loadImage(position, thumbnail, item);

    // The page is added before it is returned, and isViewFromObject matches it by identity.
    container.addView(view);
    return view;
  }

  /**
   * Removes the page view from the container.
   */
  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    // The cast requires the root of layout_fullscreen to be a RelativeLayout, or it throws
    // ClassCastException.
    container.removeView((RelativeLayout) object);
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == ((RelativeLayout) object);
  }
}
