package com.bramerel.awesome.filter.grid.gallery;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even spacing between the cells of a grid with a fixed span count; with includeEdge the outer
 * edges get the same spacing too.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
  private final int span;
  private final int spacing;
  private final boolean includeEdge;

  public SpacingItemDecoration(int span, int spacing, boolean includeEdge) {
    this.span = span;
    this.spacing = spacing;
    this.includeEdge = includeEdge;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
      RecyclerView.State state) {
    int position = parent.getChildAdapterPosition(view);
    int column = position % span;
    // Each column gives up a share of the gaps beside it, so every cell keeps the same width.
    if (includeEdge) {
      outRect.left = spacing - column * spacing / span;
      outRect.right = (column + 1) * spacing / span;
      if (position < span) {
        outRect.top = spacing;
      }
      outRect.bottom = spacing;
    } else {
      outRect.left = column * spacing / span;
      outRect.right = spacing - (column + 1) * spacing / span;
      if (position >= span) {
        outRect.top = spacing;
      }
    }
  }
}
