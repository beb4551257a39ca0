/*
 * Holds one navigation row: its label, icon resource id and index, plus three flags that all start
 * false; of the flags, only the badge flag has a setter.
 */
package com.bramerel.awesome.filter.grid.stickerlibrary;

public class StickerNavItem {
    int iconResId;
    int index;
    String label;
    boolean hidden = false;
    boolean premium = false;
    boolean newBadge = false;

    public StickerNavItem(String label, int iconResId, int index) {
        this.label = label;
        this.iconResId = iconResId;
        this.index = index;
    }

    public void setNewBadge(boolean newBadge) {
        this.newBadge = newBadge;
    }
}
