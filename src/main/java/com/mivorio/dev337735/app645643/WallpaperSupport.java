package com.mivorio.dev337735.app645643;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/**
 * What this device offers for setting a wallpaper.
 */
public final class WallpaperSupport {
    private WallpaperSupport() {
    }

    /** ACTION_ATTACH_DATA ("set as") needs Eclair MR1 or later. */
    public static boolean supportsSetAs() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1;
    }

    /** Intent.createChooser for "set as" works from Gingerbread on. */
    public static boolean isChooserAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /** Whether some activity picks wallpapers (Intent.ACTION_SET_WALLPAPER). */
    public static boolean hasAlternative() {
        Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER);
        return intent.resolveActivity(MivorioApplication.getInstance().getPackageManager()) != null;
    }

    public static void openAlternative(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    public static boolean hasAlternativeHandler() {
        return hasAlternative();
    }

    public static void openAlternativeHandler(Activity activity) {
        openAlternative(activity);
    }
}
