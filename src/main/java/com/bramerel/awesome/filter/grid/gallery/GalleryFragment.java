/*
 * Lists the images whose media store path contains the directory string resource, grouped by
 * bucket. The first bucket's images are shown in a two-column grid, with a banner ad unless the
 * app is ad-free. loadAlbums fills albums, and setupAdapter hands albums.get(0).items to a new
 * CollectionAdapter. ItemActionHandler answers the adapter's callbacks: a tap opens
 * FullscreenFragment through FragmentHelper on that same list, share sends an ACTION_SEND intent,
 * and delete asks for confirmation before dropping the media store row and the list entry. Back
 * presses, the header button and close() all go through handleBack.
 */
package com.bramerel.awesome.filter.grid.gallery;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.editlab.photo.editor.studio.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.bramerel.awesome.filter.grid.util.AdsHelper;
import com.bramerel.awesome.filter.grid.collage.FragmentHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of images from the media store with share, delete and fullscreen viewing; onResume() rebuilds the
 * albums and adapter each time it runs.
 */
public class GalleryFragment extends Fragment {
  /**
   * Recreated by setupAdapter on every onResume, so the item handlers read this field at click
   * time instead of keeping their own reference.
   */
  CollectionAdapter adapter;
  private AlertDialog deleteDialog;
  private AlertDialog.Builder deleteDialogBuilder;
  private AdView adView;
  private RecyclerView recyclerView;
  Activity activity;
  /**
   * Scroll state saved in onResume before the adapter is replaced; ScrollRestoreTask applies it
   * afterwards.
   */
  Parcelable layoutState;
  private GridLayoutManager layoutManager;

  CloseListener closeListener;

  View.OnClickListener backClickListener = new BackClickListener();

  /**
   * Listener to all the actions triggered in highest level.
   */
  public interface CloseListener {
    void onClose();
  }

  /**
   * One entry per bucket, in the order each bucket first appears in the newest-first query,
   * followed by one extra entry whose items summarise every bucket; rebuilt on each loadAlbums
   * call.
   */
  List<AlbumInfo> albums;

  View backButton;

  private void deleteFromMediaStore(ContentResolver contentResolver, File file) {
    //Drop from media store
    String canonicalPath;
    // If resolving the canonical path throws, the absolute path is used as the first candidate
    // instead.
    try {
      canonicalPath = file.getCanonicalPath();
    } catch (IOException e) {
      canonicalPath = file.getAbsolutePath();
    }
    Uri uri = MediaStore.Files.getContentUri("external");
    int result = contentResolver.delete(uri,
        MediaStore.Files.FileColumns.DATA + "=?", new String[] { canonicalPath });
    // When no row matched and the absolute path differs from the canonical one (for instance
    // through a symbolic link), the absolute path is tried as a second match.
    if (result == 0) {
      String absolutePath = file.getAbsolutePath();
      if (!absolutePath.equals(canonicalPath)) {
        contentResolver.delete(uri,
            MediaStore.Files.FileColumns.DATA + "=?", new String[] { absolutePath });
      }
    }
  }

  private void setupAdapter() {
    // After loadAlbums, albums holds at least the summary entry, so index 0 is either the bucket
    // with the newest image or, when nothing matched, that empty summary entry.
    if (albums.size() > 0) {
      adapter = new CollectionAdapter(getActivity(), albums.get(0).items);
    } else {
      adapter = new CollectionAdapter(getActivity(), new ArrayList<GalleryItem>());
    }
    adapter.setListener(new ItemActionHandler());
    recyclerView.setAdapter(adapter);
  }

  /**
   * Load all albums.
   */
  private boolean loadAlbums() {
    // Each call discards the previous albums and builds them again from the query.
    albums = new ArrayList<>();
    // ids.get(i) is the bucket id of albums.get(i), so a later row of the same bucket finds its
    // album with indexOf.
    final List<Integer> ids = new ArrayList<>();
    ContentResolver contentResolver = activity.getContentResolver();
    // The LIKE pattern wraps the directory string in %, so it matches anywhere in the file path;
    // rows come newest-modified first.
    Cursor cursor = contentResolver.query(
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        new String[] {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.ORIENTATION,
            MediaStore.Images.Media.DATA
        },
        MediaStore.Images.Media.DATA + " like ? ",
        new String[] {"%" + getString(R.string.directory) + "%"},
        MediaStore.Images.Media.DATE_MODIFIED + " DESC");

    if (cursor != null && cursor.moveToFirst()) {
      int bucketNameColumn =
          cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
      int bucketIdColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
      int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
      int orientationColumn = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
      int imagePathColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

      // Example: rows from buckets A, B, A with image ids 7, 5, 3 give album A with images 7 and 3
      // and thumbnail 7, then album B with image 5. The first and newest row of each bucket
      // supplies its name and thumbnail.
      do {
        AlbumInfo albumInfo = new AlbumInfo();
        albumInfo.bucketId = cursor.getInt(bucketIdColumn);
        if (ids.contains(albumInfo.bucketId)) {
          albumInfo = albums.get(ids.indexOf(albumInfo.bucketId));
          albumInfo.imageIds.add(cursor.getLong(idColumn));
        } else {
          String bucketName = cursor.getString(bucketNameColumn);
          ids.add(albumInfo.bucketId);
          albumInfo.name = bucketName;
          albumInfo.thumbnailId = cursor.getLong(idColumn);
          albumInfo.imageIds.add(albumInfo.thumbnailId);
          albums.add(albumInfo);
        }
        // Orientation and path are added for every row, new bucket or not, so imageIds,
        // orientations and paths stay aligned by index.
        albumInfo.orientations.add(cursor.getInt(orientationColumn));
        albumInfo.paths.add(cursor.getString(imagePathColumn));
      } while (cursor.moveToNext());
      cursor.close();
      List<GalleryItem> sources = new ArrayList<>();
      // One summary item per bucket, with its image count, its thumbnail id and the orientation at
      // index 0, which belongs to that thumbnail image.
      for (int i = 0; i < albums.size(); i++) {
        sources.add(new GalleryItem(activity, albums.get(i).name,
            albums.get(i).imageIds.size(), true,
            albums.get(i).thumbnailId, albums.get(i).orientations.get(0)));
      }
      // The summary entry goes last, so indexes 0 to size-2 still line up with ids; the loop below
      // stops just before it.
      AlbumInfo albumInfo = new AlbumInfo();
      albums.add(albumInfo);
      albums.get(albums.size() - 1).items = sources;


      for (int i = 0; i < albums.size() - 1; i++) {
        albums.get(i).items = buildAlbumImages(i);
      }

      return true;
    } else {
      if (cursor != null) {
        cursor.close();
      }

      // Reached when the query returns null or no rows; albums is still empty here, so only an
      // empty summary entry is added and the loop below does not run.
      List<GalleryItem> sources = new ArrayList<>();
      for (int i = 0; i < albums.size(); i++) {
        sources.add(new GalleryItem(activity, albums.get(i).name,
            albums.get(i).imageIds.size(), true,
            albums.get(i).thumbnailId, albums.get(i).orientations.get(0)));
      }
      AlbumInfo albumInfo = new AlbumInfo();
      albums.add(albumInfo);
      albums.get(albums.size() - 1).items = sources;


      for (int i = 0; i < albums.size() - 1; i++) {
        albums.get(i).items = buildAlbumImages(i);
      }

    }

    // Both branches return true.
    return true;
  }

  /**
   * Open fullscreen mode.
   */
  private void openFullscreen(int position) {

    // The cast holds because loadAlbums and buildAlbumImages both build these lists as ArrayList.
    // position indexes the same list the grid shows, since setupAdapter passed
    // albums.get(0).items.
    FragmentHelper.showFullscreen(getActivity(), R.id.fml_collection_fullscreen,
        (ArrayList<GalleryItem>) albums.get(0).items, position);
  }

  /**
   * Convert values in dp to an integer pixel equivalent in respect to the current screen density.
   *
   * @param dp size in density-independent pixel
   * @return display-specific pixel
   */
  private int dpToPx(int dp) {
    Resources r = getResources();
    // applyDimension multiplies by the display density: 10 dp at density 1.5 gives 15.0, which
    // rounds to 15 px.
    return Math.round(TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
  }


  /**
   * Build all images per album.
   */
  private List<GalleryItem> buildAlbumImages(int position) {
    List<GalleryItem> sources = new ArrayList<>();
    AlbumInfo albumInfo = albums.get(position);
    List<Long> images = albumInfo.imageIds;
    List<Integer> orientations = albumInfo.orientations;
    List<String> paths = albumInfo.paths;
    // Reads the album's three lists at the same index, relying on loadAlbums appending to them
    // together; these per-image items get an empty name, a count of 0 and false.
    for (int i = 0; i < images.size(); i++) {
      sources.add(new GalleryItem(activity, "", 0, false,
          images.get(i), orientations.get(i),
          paths.get(i)));
    }
    return sources;
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(
        R.layout.fragment_collection, container, false
    );
    // Kept as a field; onItemDelete calls setPositiveButton on this same builder with a fresh handler before
    // each dialog is built.
    deleteDialogBuilder = new AlertDialog.Builder(getActivity());
    deleteDialogBuilder.setMessage(R.string.collage_lib_delete_message);
    // The negative handler does nothing, so that button just closes the dialog.
    deleteDialogBuilder.setNegativeButton(R.string.collage_lib_header_cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {

      }
    });
    backButton = view.findViewById(R.id.gallery_header_back_button);
    backButton.setOnClickListener(backClickListener);

    recyclerView = (RecyclerView) view.findViewById(R.id.rcv_collection);
    // Two columns; the adapter is attached later, in onResume.
    layoutManager = new GridLayoutManager
        (getActivity(), 2);
    recyclerView.addItemDecoration(new SpacingItemDecoration(2, dpToPx(10), true));
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    recyclerView.setLayoutManager(layoutManager);
    adView = (AdView) view.findViewById(R.id.adv_collection_fragment);
    // For ad-free users the banner is removed from the layout; for everyone else an ad request
    // with default settings is loaded.
    if (AdsHelper.isAdFree(getActivity())) {
      adView.setVisibility(View.GONE);
    } else {
      AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
      adView.loadAd(adRequestBuilder.build());
    }

    return view;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Kept for loadAlbums and buildAlbumImages, which need it for the content resolver and for
    // every GalleryItem.
    this.activity = getActivity();
  }

  public void setCloseListener(CloseListener listener) {
    this.closeListener = listener;
  }

  boolean handleBack() {
    FullscreenFragment fragment = FragmentHelper.getFullscreenFragment(getActivity());
    // An open fullscreen viewer (fragment.isVisible()) is closed first; otherwise the close listener is
    // told. The event is always reported as handled.
    if (fragment != null && fragment.isVisible()) {
      fragment.close();
    } else if (closeListener != null) {
      closeListener.onClose();
    }

    return true;
  }

  public boolean onBackPressed() {
    return handleBack();
  }

  /**
   * Whether the gallery is on screen, so back should go to it.
   */
  public boolean isShowing() {
    return isVisible();
  }

  /**
   * Closes the fullscreen viewer if it is open, otherwise the gallery itself.
   */
  public void close() {
    handleBack();
  }

  /**
   * Releases the ad view.
   */
  @Override
  public void onDestroy() {
    // Null if onCreateView never ran.
    if (adView != null) {
      adView.removeAllViews();
      adView.destroy();
    }
    super.onDestroy();
  }

  /**
   * Reloads the albums and restores the previous scroll state.
   */
  @Override
  public void onResume() {
    super.onResume();
    // getItemCount() is called on layoutManager before the null check below, so onCreateView must already
    // have run.
    int oldCount = layoutManager.getItemCount();
    if (layoutManager != null) {
      try {
        // Any exception while saving leaves the earlier layoutState in place.
        layoutState = layoutManager.onSaveInstanceState();
      } catch (Exception e) {

      }
    }
    loadAlbums();
    setupAdapter();
    // oldCount is zero on the first resume, when no adapter was attached yet, so no restore is
    // queued then. Posting defers the restore until after this onResume call has set the new
    // adapter.
    if (albums != null && oldCount > 0) {
      if (recyclerView != null) {
        recyclerView.post(new ScrollRestoreTask());
      }
    }
    adapter.notifyDataSetChanged();
  }

  class BackClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
      // The id check makes this listener ignore clicks from any other view it is set on.
      if (v.getId() == R.id.gallery_header_back_button) {
        handleBack();
      }
    }
  }

  class ScrollRestoreTask implements Runnable {

    @Override
    public void run() {
      // Null when no state was saved in onResume.
      if (layoutState != null) {
        layoutManager.onRestoreInstanceState(layoutState);
      }
    }
  }

  class ItemActionHandler implements CollectionAdapter.ItemActionListener {
    @Override
    public void onItemClick(View v, int position) {
      openFullscreen(position);
    }

    @Override
    public void onItemShare(View v, int position, String filePath) {
      // Any exception while building or starting the intent, such as no app able to receive it,
      // shows a toast instead.
      try {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sharingIntent.setType("image/jpeg");
        // A null path returns here, with no share and no toast.
        if (filePath != null) {
          sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
        } else {
          return;
        }
        startActivity(sharingIntent);
      } catch (Exception e) {
        Toast.makeText(getActivity(),
            getString(R.string.no_share_intent),
            Toast.LENGTH_LONG).show();
      }
    }

    @Override
    public void onItemDelete(View v, final int position, final String filePath) {
      // The shared builder gets a new positive handler on each call, capturing this position and
      // path, so the dialog created next deletes the item that was tapped.
      deleteDialogBuilder.setPositiveButton(R.string.collage_lib_context_button_delete, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          File pathFile = new File(filePath);
          // If the file no longer exists, neither the media store nor the grid is changed.
          if (pathFile.exists()) {
            deleteFromMediaStore(getActivity().getContentResolver(), pathFile);
            // Removes the entry from albums.get(0).items, the list the adapter holds;
            // notifyDataSetChanged then redraws every row.
            adapter.removeItem(position);
            adapter.notifyDataSetChanged();
          }
        }
      });
      deleteDialog = deleteDialogBuilder.create();
      deleteDialog.show();
    }
  }
}
