/*
 * Shows an array of strings as grid cells, inflating one image cell layout per row. Binding does
 * nothing here, so any cell content comes from a subclass overriding bindHolder. createHolder
 * builds the holders and can be overridden in the same way. setItems replaces the array and forces
 * a full redraw, and getItemCount reads the array's length directly.
 */
package com.bramerel.awesome.filter.grid.pattern;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.editlab.photo.editor.studio.R;

public class PatternDetailAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    String[] items;

    public PatternDetailAdapter(Context c, String[] items) {
        inflater = LayoutInflater.from(c);
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only place holders for this adapter are made.
        bindHolder((DetailViewHolder) holder, position);
    }

    /**
     * Empty in this class; a subclass overrides it to fill dvh.imageView for items[position].
     */
    public void bindHolder(DetailViewHolder dvh, int position) {
    }

    public void setItems(String[] items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public DetailViewHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView, not the inflater, adds the cell to parent.
        return new DetailViewHolder(inflater.inflate(R.layout.layout_pattern_detail_grid_cell, parent, false));
    }

    class DetailViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        public DetailViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.pattern_detail_grid_image_view);
        }
    }

}
