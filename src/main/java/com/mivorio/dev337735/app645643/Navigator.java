package com.mivorio.dev337735.app645643;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens screens, letting an interstitial ad show first when one is ready.
 */
public final class Navigator {
    private static final InterstitialHelperBase interstitialHelper = new InterstitialHelper();

    private Navigator() {
    }

    public static void start(final Activity activity, final Intent intent) {
        interstitialHelper.runWhenReady(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        });
    }
}
