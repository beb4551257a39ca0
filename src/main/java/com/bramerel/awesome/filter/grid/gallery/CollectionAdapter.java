package com.bramerel.awesome.filter.grid.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.editlab.photo.editor.studio.R;
import com.bramerel.awesome.filter.grid.util.ThumbnailLoader;
import com.bramerel.awesome.filter.grid.collage.BitmapUtils;

import java.util.List;

/**
 * Adapter over the caller's own list, not a copy, so removeItem also shortens the list the caller
 * passed in.
 */
public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.ItemViewHolder> {
  private List<GalleryItem> items;
  private Context context;
  private final Bitmap placeholder;
  private ItemActionListener listener;
  private int thumbnailSize;

  /**
   * Listens to events that trigger in the selected items.
   */
  public interface ItemActionListener {
    void onItemClick(View v, int position);
    void onItemShare(View v, int position, String filePath);
    void onItemDelete(View v, int position, String filePath);
  }

  /**
   * Holder for one collection item with its thumbnail, share and delete buttons.
   */
  public class ItemViewHolder extends RecyclerView.ViewHolder {
    ImageView thumbnail;
    ImageButton shareButton;
    ImageButton deleteButton;

    public ItemViewHolder(View itemView) {
      super(itemView);

      thumbnail = (ImageView) itemView.findViewById(
          R.id.item_collection_thumbnail);
      thumbnail.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (listener != null) {
            listener.onItemClick(v, getAdapterPosition());
          }
        }
      });

      shareButton = (ImageButton) itemView.findViewById(R.id.imb_collection_share);
      shareButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (listener != null) {
            int position = getAdapterPosition();
            // The position from getAdapterPosition() is checked against the current list, because items.get would
            // throw for any index outside 0..size-1.
            if (position < 0 || position >= items.size()) {
              return;
            }
            GalleryItem item = items.get(position);
            listener.onItemShare(v, getAdapterPosition(), item.getPath());
          }
        }
      });

      deleteButton = (ImageButton) itemView.findViewById(R.id.imb_collection_delete);
      deleteButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (listener != null) {
            int position = getAdapterPosition();
            // Same bounds check as share; the path comes from the item at that checked position.
            if (position < 0 || position >= items.size()) {
              return;
            }
            GalleryItem item = items.get(position);
            listener.onItemDelete(v, getAdapterPosition(), item.getPath());
          }
        }
      });
    }
  }

  /**
   * Generic collection constructor
   *
   * @param items items to load in the collection
   */
  public CollectionAdapter(Context context, List<GalleryItem> items) {
    this.items = items;
    this.context = context;

    // Decoded once and shared by every row's loader drawable while that row's image loads.
    placeholder =
        BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_photo);
    // Computed once per adapter, so every thumbnail in the grid is requested at the same size.
    thumbnailSize = BitmapUtils.getThumbnailSize(context, 1, 1500.0F);
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createItemViewHolder(parent, viewType);
  }

  /**
   * Loads the requested image on the background.
   *
   * @param position position of the item
   * @param thumbnail imageView to show the image
   * @param item item metadata
   */
  public void loadThumbnail(long position, ImageView thumbnail, GalleryItem item) {
    // When shouldLoad returns false no loader starts and the view keeps its current drawable.
    if (ThumbnailLoader.shouldLoad(position, thumbnail)) {
      ThumbnailLoader loader = new ThumbnailLoader(context, thumbnail, item, false, thumbnailSize);
      // The placeholder drawable wraps the loader, tying the view to the load that fills it.
      thumbnail.setImageDrawable(
          new ThumbnailLoader.LoaderDrawable(context.getResources(), placeholder, loader));
      // The position is the only argument handed to the background task.
      loader.execute(new Long[] {position});
    }
  }

  @Override
  public void onBindViewHolder(ItemViewHolder holder, int position) {
    bindItem(holder, position);
  }

  /**
   * Binds the view with the corresponding item.
   *
   * @param holder holder to bind
   * @param position position of the item
   */
  public void bindItem(ItemViewHolder holder, int position) {
    // items.get throws for a position outside the list, so positions must stay below getItemCount.
    loadThumbnail(position, holder.thumbnail, items.get(position));
  }

  /**
   * Sets listener for all item events
   * @param listener listener
   */
  public void setListener(ItemActionListener listener) {
    this.listener = listener;
  }

  /**
   * Creates a view holder for the collection
   * @param parent parent ViewGroup
   * @param viewType integer view type
   * @return view holder
   */
  public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_collection, parent, false);

    return new ItemViewHolder(itemView);
  }

  public void removeItem(int position) {
    // Only removes from the shared list; the caller must notify the adapter itself, as the delete
    // handler does.
    items.remove(position);
  }
}
