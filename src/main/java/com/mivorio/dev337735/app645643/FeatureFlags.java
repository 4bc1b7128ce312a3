/*
 * Holds a compile-time switch that keeps the wallpaper features on, and builds the chooser that
 * shares the app as plain text: the app name as subject, and the name plus a store link made from
 * the package name as body.
 */
package com.mivorio.dev337735.app645643;

import android.content.Context;
import android.content.Intent;

/**
 * Build-time switches of the app's features, and the intent that shares the app.
 */
public final class FeatureFlags {
    private static final boolean WALLPAPER_DISABLED = false;

    private FeatureFlags() {
    }

    public static boolean isWallpaperDisabled() {
        return WALLPAPER_DISABLED;
    }

    public static Intent createShareIntent(Context context) {
        String appName = context.getString(R.string.app_name);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        intent.putExtra(Intent.EXTRA_TEXT, appName + " https://play.google.com/store/apps/details?id=" + context.getPackageName());
        // The chooser, titled with share_using, makes the system ask for a target every time
        // instead of using a default app.
        return Intent.createChooser(intent, context.getString(R.string.share_using));
    }
}
