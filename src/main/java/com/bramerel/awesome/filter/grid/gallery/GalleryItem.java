package com.bramerel.awesome.filter.grid.gallery;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.awesome.filter.grid.crop.BitmapLoader;

/**
 * One entry of a gallery list: an image (or an album summary) by media-store id, orientation in
 * degrees and file path. Parcelable so FullscreenFragment can keep its list in its arguments.
 */
public class GalleryItem implements Parcelable {
  private String name;
  private int count;
  private boolean isAlbum;
  private long imageId;
  private int orientation;
  private String path;

  /**
   * Item for a single file outside the media store, as SaveActivity builds it.
   *
   * @param orientation the file's EXIF orientation tag, kept here as degrees
   * @param path path of the image file
   */
  public GalleryItem(Context context, int orientation, String path) {
    this(context, "", 0, false, 0, BitmapLoader.exifToDegrees(orientation), path);
  }

  public GalleryItem(Context context, String name, int count, boolean isAlbum, long imageId,
      int orientation) {
    this(context, name, count, isAlbum, imageId, orientation, null);
  }

  /**
   * @param orientation rotation in degrees, as the media store's ORIENTATION column gives it
   */
  public GalleryItem(Context context, String name, int count, boolean isAlbum, long imageId,
      int orientation, String path) {
    this.name = name;
    this.count = count;
    this.isAlbum = isAlbum;
    this.imageId = imageId;
    this.orientation = orientation;
    this.path = path;
  }

  protected GalleryItem(Parcel in) {
    name = in.readString();
    count = in.readInt();
    isAlbum = in.readByte() != 0;
    imageId = in.readLong();
    orientation = in.readInt();
    path = in.readString();
  }

  public String getPath() {
    return path;
  }

  public long getImageId() {
    return imageId;
  }

  public int getOrientation() {
    return orientation;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(name);
    dest.writeInt(count);
    dest.writeByte((byte) (isAlbum ? 1 : 0));
    dest.writeLong(imageId);
    dest.writeInt(orientation);
    dest.writeString(path);
  }

  public static final Creator<GalleryItem> CREATOR = new Creator<GalleryItem>() {
    @Override
    public GalleryItem createFromParcel(Parcel in) {
      return new GalleryItem(in);
    }

    @Override
    public GalleryItem[] newArray(int size) {
      return new GalleryItem[size];
    }
  };
}
