/*
 * Shows a grid of pattern thumbnails with a single highlighted cell and reports clicks to an
 * OnPatternSelectedListener. The adapter is its own click listener. It finds the clicked position
 * through the RecyclerView it was attached to, clears the old highlight and reports the click.
 * useCenterCrop picks both the thumbnail scaling and which callback fires: the item when true, the
 * index when false. selectable decides whether the click moves the highlight. bindItem repaints
 * each cell from selectedPosition, so the highlight survives recycling.
 */
package com.bramerel.awesome.filter.grid.pattern;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.editlab.photo.editor.studio.R;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class PatternGridAdapter extends BaseGridAdapter implements View.OnClickListener {

    public ArrayList<PatternItem> items;
    /**
     * Only written, never read in this class.
     */
    View selectedView;
    /**
     * Defaults to 0, so until reset runs the first cell binds with selectedColor; -1 after reset
     * means no cell is highlighted.
     */
    int selectedPosition;

    OnPatternSelectedListener listener;
    RecyclerView recyclerView;

    boolean useCenterCrop = false;
    boolean selectable = true;

    int normalColor;
    int selectedColor;

    public PatternGridAdapter(ArrayList<PatternItem> items, OnPatternSelectedListener listener, int normalColor, int selectedColor, boolean useCenterCrop, boolean selectable) {
        this.items = items;
        this.listener = listener;
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        this.useCenterCrop = useCenterCrop;
        this.selectable = selectable;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((PatternViewHolder) holder, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void bindItem(PatternViewHolder holder, int position) {
        holder.bind(items.get(position));
        // Every bind resets the background, because a recycled cell may still carry the highlight
        // from another position.
        holder.itemView.setBackgroundColor(selectedPosition == position ? selectedColor : normalColor);
    }

    public void setItems(ArrayList<PatternItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public PatternViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so layout params from the cell's XML root are not applied.
        // Every cell shares this adapter as click listener.
        PatternViewHolder holder = new PatternViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_view, null), useCenterCrop);
        holder.itemView.setOnClickListener(this);
        return holder;
    }

    @Override
    public void reset() {
        selectedView = null;
        selectedPosition = -1;
    }

    @Override
    public void onClick(View v) {
        // The view's current adapter position, e.g. the third visible item reports 2.
        int position = recyclerView.getChildAdapterPosition(v);
        // The old highlighted cell is found by position and repainted only if it is still laid
        // out; an off-screen cell is repainted by bindItem later.
        RecyclerView.ViewHolder h = recyclerView.findViewHolderForAdapterPosition(selectedPosition);
        if (h != null) {
            View prevView = h.itemView;
            if (prevView != null) {
                prevView.setBackgroundColor(normalColor);
            }
        }
        // Centre-cropped grids report the PatternItem itself; others report only the index.
        if (useCenterCrop) {
            listener.onItemSelected(items.get(position));
        } else {
            listener.onIndexSelected(position);
        }
        // When not selectable, the old highlight has already been cleared above, but no new one is
        // drawn and selectedPosition keeps its old value.
        if (selectable) {
            selectedPosition = position;
            v.setBackgroundColor(selectedColor);
            selectedView = v;
        }
    }

    public interface OnPatternSelectedListener {
        void onItemSelected(PatternItem item);

        void onIndexSelected(int index);
    }

    public static class PatternViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        private PatternItem item;

        public PatternViewHolder(View v, boolean useCenterCrop) {
            super(v);

            imageView = (ImageView) v.findViewById(R.id.image_view_collage_icon);
            if (useCenterCrop)
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        /**
         * A file item is decoded from disk on every bind; a resource item is set by id.
         */
        public void bind(PatternItem item) {
            this.item = item;
            if (item.fromFile)
                this.imageView.setImageBitmap(BitmapFactory.decodeFile(item.path));
            else
                this.imageView.setImageResource(item.resourceId);
        }
    }

}
