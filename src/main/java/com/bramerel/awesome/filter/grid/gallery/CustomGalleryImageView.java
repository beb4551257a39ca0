/*
 * Keeps gallery thumbnails square: after normal measurement, the view reports its measured width
 * as both its width and its height, whatever height the parent offered.
 */
package com.bramerel.awesome.filter.grid.gallery;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view for gallery, kept square by using its measured width as its height.
 */
public class CustomGalleryImageView extends ImageView {
  public CustomGalleryImageView(Context context) {
    super(context);
  }

  public CustomGalleryImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CustomGalleryImageView(Context context, AttributeSet attrs, int styleId) {
    super(context, attrs, styleId);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public CustomGalleryImageView(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The superclass pass must run first, because getMeasuredWidth reads the width that pass
    // stores.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    int measuredWidth = getMeasuredWidth();

    // A view measured 540 px wide ends up 540 by 540; the height computed by the superclass is
    // overwritten.
    setMeasuredDimension(measuredWidth, measuredWidth);
  }
}
