package com.bramerel.awesome.filter.grid.catalog;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bramerel.awesome.filter.grid.stickerlibrary.StickerNavItem;

/**
 * Hooks for extra frames and sticker groups. This build has none, so each returns null, which
 * every caller reads as "none".
 */
public class StickerCatalog {

    public static View getFrameButton(Activity activity) {
        return null;
    }

    public static Class getFrameActivityClass() {
        return null;
    }

    public static int[][] getStickerGroups() {
        return null;
    }

    public static StickerNavItem[] getNavItems(Context context) {
        return null;
    }
}
