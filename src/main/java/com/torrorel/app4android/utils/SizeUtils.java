package com.torrorel.app4android.utils;

import android.content.Context;

/**
 * Screen size in pixels, in the current orientation.
 */
public class SizeUtils {

    public static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int screenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
