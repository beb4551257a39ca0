/*
 * A RecyclerView adapter with no items and no holders, plus a reset hook that subclasses such as
 * PatternGridAdapter override to clear their selection state.
 */
package com.bramerel.awesome.filter.grid.pattern;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class BaseGridAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH>
{
    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {

    }

    public void reset() {

    }

}
