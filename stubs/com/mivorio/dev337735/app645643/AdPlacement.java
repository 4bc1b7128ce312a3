// Stand-in for the ad service's placements: no ad service is rebuilt here. It has no placement.
package com.mivorio.dev337735.app645643;

import android.app.Activity;
import android.view.MenuItem;

public final class AdPlacement {
    private AdPlacement() {
    }

    /** No placement. */
    public static int resolve(Activity activity) {
        return 0;
    }

    /** The ad service adds no menu items, so it handles none. */
    public static boolean handleOptionsItem(Activity activity, MenuItem item) {
        return false;
    }
}
