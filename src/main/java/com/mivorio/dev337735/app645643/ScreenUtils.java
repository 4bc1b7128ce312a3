package com.mivorio.dev337735.app645643;

import android.content.Context;

/**
 * Display measurements for laying out the index.
 */
public final class ScreenUtils {
    private ScreenUtils() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Wide screens (600dp and more) adapt their column count to the view's width. */
    public static boolean useAdaptiveColumns(Context context) {
        return context.getResources().getConfiguration().screenWidthDp >= 600;
    }
}
