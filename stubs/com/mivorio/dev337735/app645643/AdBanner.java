// Stand-in for the ad service's banner: no ad service is rebuilt here. It shows no banner.
package com.mivorio.dev337735.app645643;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

public final class AdBanner {
    private AdBanner() {
    }

    /** Leaves the container empty and hidden. */
    public static void attach(Activity activity, LinearLayout container) {
        hide(container);
    }

    /** Leaves the container empty and hidden. */
    public static void load(Activity activity, LinearLayout container, AdConfig.Position position) {
        hide(container);
    }

    /** There is no banner to refresh. */
    public static void refresh() {
    }

    private static void hide(LinearLayout container) {
        if (container != null) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
        }
    }
}
