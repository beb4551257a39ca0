/*
 * Shows the fixed colours array as grid cells, each filling its image view with one colour and its
 * frame with selectedColor or normalColor. Every cell view shares the adapter as its click
 * listener. onClick maps the view to its position through the RecyclerView saved on attach, moves
 * selectedPosition, rebinds the old and new cells and then reports the index. reset clears the
 * mark without a rebind, so visible cells keep their frame until they are next bound.
 */
package com.bramerel.awesome.filter.grid.pattern;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.editlab.photo.editor.studio.R;

/**
 * A grid of plain colours. A click reports the cell's index in colors through onIndexSelected and
 * marks that cell.
 */
public class ColorGridAdapter extends BaseGridAdapter<ColorGridAdapter.ColorViewHolder>
        implements View.OnClickListener {

    /**
     * The colours in grid order; the index passed to onIndexSelected points into this array.
     */
    public static final int[] colors = {
            0xFFFFFFFF, 0xFF000000, 0xFF9E9E9E, 0xFF607D8B, 0xFF795548,
            0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5,
            0xFF2196F3, 0xFF03A9F4, 0xFF00BCD4, 0xFF009688, 0xFF4CAF50,
            0xFF8BC34A, 0xFFCDDC39, 0xFFFFEB3B, 0xFFFFC107, 0xFFFF9800,
            0xFFFF5722, 0xFFFFCDD2, 0xFFBBDEFB, 0xFFC8E6C9, 0xFFFFF9C4,
    };

    PatternGridAdapter.OnPatternSelectedListener listener;
    /**
     * Set in onAttachedToRecyclerView, and onClick needs it, so clicks rely on the adapter being
     * attached first.
     */
    RecyclerView recyclerView;
    int normalColor;
    int selectedColor;
    /**
     * -1 until a cell is clicked, and again after reset.
     */
    int selectedPosition = -1;

    /**
     * normalColor and selectedColor paint the frame around each cell, as in PatternGridAdapter.
     */
    public ColorGridAdapter(PatternGridAdapter.OnPatternSelectedListener listener, int normalColor, int selectedColor) {
        this.listener = listener;
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_view, parent, false);
        v.setOnClickListener(this);
        return new ColorViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        holder.imageView.setImageDrawable(new ColorDrawable(colors[position]));
        // Only the cell at selectedPosition gets the selected frame; while it is -1 no cell
        // matches.
        holder.itemView.setBackgroundColor(selectedPosition == position ? selectedColor : normalColor);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void reset() {
        selectedPosition = -1;
    }

    @Override
    public void onClick(View v) {
        int position = recyclerView.getChildAdapterPosition(v);
        int previous = selectedPosition;
        selectedPosition = position;
        // Skipped on the first click, when previous is -1 and no cell holds the mark.
        if (previous >= 0)
            notifyItemChanged(previous);
        notifyItemChanged(position);
        // The listener hears of the index after both cells are queued for rebinding. Clicking the
        // marked cell again queues it twice and still reports its index.
        listener.onIndexSelected(position);
    }

    static class ColorViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        ColorViewHolder(View v) {
            super(v);
            imageView = (ImageView) v.findViewById(R.id.image_view_collage_icon);
        }
    }
}
