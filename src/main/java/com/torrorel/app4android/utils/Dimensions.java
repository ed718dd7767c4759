package com.torrorel.app4android.utils;

import android.content.res.Resources;

public class Dimensions {

    /**
     * dp to whole pixels at the screen's density, e.g. 10 gives 20 at density 2.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
