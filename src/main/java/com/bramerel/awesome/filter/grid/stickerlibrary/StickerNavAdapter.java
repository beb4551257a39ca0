/*
 * Fills a list of sticker navigation rows from a fixed array of StickerNavItem, one inflated row
 * per entry with its label, icon and a new-badge marker. Rows are recycled through a ViewHolder
 * kept in each view's tag, so every visible field is set again on each call. The Context must be
 * an Activity, because its layout inflater is taken through a cast.
 */
package com.bramerel.awesome.filter.grid.stickerlibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.editlab.photo.editor.studio.R;

public class StickerNavAdapter extends BaseAdapter {
    StickerNavItem[] items;
    Context context;

    public StickerNavAdapter(Context context, StickerNavItem[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return this.items.length;
    }

    @Override
    public Object getItem(int position) {
        return this.items[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            // Passing the parent with attachToRoot false applies the row's layout params without
            // adding the row to the list yet; the list adds it itself.
            view = ((Activity) this.context).getLayoutInflater().inflate(R.layout.layout_sticker_nav_list, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.text = (TextView) view.findViewById(R.id.nav_list_text);
            viewHolder.image = (ImageView) view.findViewById(R.id.nav_list_image);
            viewHolder.newBadge = (ImageView) view.findViewById(R.id.nav_list_new_badge);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // A recycled view may still show another entry, so text and image are always overwritten.
        viewHolder.text.setText(this.items[position].label);
        viewHolder.image.setImageResource(this.items[position].iconResId);
        if ("HeartCrownPhotoEditor".equals("FontStudioOverlay") && position == 0) {
            viewHolder.image.setColorFilter(ContextCompat.getColor(this.context, R.color.black_30), PorterDuff.Mode.MULTIPLY);
        }
        // Both branches must set visibility, or a badge would carry over into recycled rows.
        // INVISIBLE keeps the badge's space so the label does not shift.
        if (this.items[position].newBadge) {
            viewHolder.newBadge.setVisibility(View.VISIBLE);
        } else {
            viewHolder.newBadge.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    static class ViewHolder {
        ImageView image;
        ImageView newBadge;
        TextView text;

        ViewHolder() {
        }
    }
}
