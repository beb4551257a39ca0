package com.bramerel.awesome.filter.grid.squareartlibrary;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.editlab.photo.editor.studio.R;

/**
 * A row of thumbs with one selected. A click on a free item selects it, reports it to the value
 * listener and then to the lock listener. A click on a locked item (index past freeCount while
 * pro is off) only reaches the lock listener; the selection stays.
 */
public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.ViewHolder> {
    int[] thumbs;
    OnItemLockListener lockListener;
    OnItemValueListener valueListener;
    int normalColorRes;
    int selectedColorRes;
    int limit;
    public int freeCount;
    int selectedIndex = 0;

    /** At most limit thumbs are listed. */
    public EffectAdapter(int[] thumbs, OnItemLockListener lockListener, int normalColorRes, int selectedColorRes,
                         int limit, int freeCount) {
        this.thumbs = thumbs;
        this.lockListener = lockListener;
        this.normalColorRes = normalColorRes;
        this.selectedColorRes = selectedColorRes;
        this.limit = limit;
        this.freeCount = freeCount;
    }

    public void setValueListener(OnItemValueListener valueListener) {
        this.valueListener = valueListener;
    }

    public void setSelectedIndex(int index) {
        int old = selectedIndex;
        selectedIndex = index;
        notifyItemChanged(old);
        notifyItemChanged(index);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_effect_thumb, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.image.setImageResource(thumbs[position]);
        holder.itemView.setBackgroundResource(position == selectedIndex ? selectedColorRes : normalColorRes);
    }

    @Override
    public int getItemCount() {
        return Math.min(thumbs.length, limit);
    }

    void onItemClick(int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (EffectResources.proEnabled || position <= freeCount) {
            setSelectedIndex(position);
            if (valueListener != null) {
                valueListener.onValueChanged(position);
            }
        }
        lockListener.onItemSelected(position);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;

        ViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.effect_item_image);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            onItemClick(getAdapterPosition());
        }
    }

    /** Told of every click; it applies the item or asks for pro. */
    public interface OnItemLockListener {
        void onItemSelected(int itemIndex);
    }

    /** Told of the newly selected free item. */
    public interface OnItemValueListener {
        void onValueChanged(int itemIndex);
    }
}
