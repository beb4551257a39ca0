package com.bramerel.awesome.filter.grid.gallery;

import java.util.ArrayList;
import java.util.List;

/**
 * One media-store bucket as GalleryFragment gathers it; imageIds, orientations and paths stay
 * index-aligned, and items holds the list built from them.
 */
public class AlbumInfo {
  int bucketId;
  String name;
  long thumbnailId;
  List<Long> imageIds = new ArrayList<>();
  List<Integer> orientations = new ArrayList<>();
  List<String> paths = new ArrayList<>();
  List<GalleryItem> items = new ArrayList<>();
}
