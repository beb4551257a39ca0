package com.bramerel.awesome.filter.grid.util;

import android.content.Context;

/**
 * Whether the user has bought the ad-free version.
 */
public class AdsHelper {
    /**
     * Set only by a completed purchase. This build has no billing, so it stays false.
     */
    static boolean adFree = false;

    public static boolean isAdFree(Context context) {
        return adFree;
    }
}
