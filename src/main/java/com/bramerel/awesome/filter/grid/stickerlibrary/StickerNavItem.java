package com.bramerel.awesome.filter.grid.stickerlibrary;

/**
 * Row data for the sticker navigation list; only newBadge has a setter.
 */
public class StickerNavItem {
    int iconResId;
    int index;
    String label;
    boolean hidden = false;
    boolean premium = false;
    boolean newBadge = false;

    public StickerNavItem(String str, int i, int i2) {
        this.label = str;
        this.iconResId = i;
        this.index = i2;
    }

    public void setNewBadge(boolean z) {
        this.newBadge = z;
    }
}
