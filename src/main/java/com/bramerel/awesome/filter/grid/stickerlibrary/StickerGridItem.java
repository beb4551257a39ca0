/*
 * Holds one sticker's drawable resource ID, grid selection count and thumbnail-loaded flag.
 */
package com.bramerel.awesome.filter.grid.stickerlibrary;

public class StickerGridItem {
  public int resId;
  int selectedCount = 0;
  boolean loaded = false;
  public String label;

  public StickerGridItem(int id) {
    resId = id;
    selectedCount = 0;
    loaded = false;
  }
}
