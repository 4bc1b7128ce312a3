// Stand-in for the ad service's interstitial ads: no ad service is rebuilt here. Ads are disabled
// and none is shown, so InterstitialHelperBase runs each pending action at once.
package com.mivorio.dev337735.app645643;

import android.app.Activity;

public final class InterstitialHelper extends InterstitialHelperBase {
    @Override
    protected int getState() {
        return AdState.DISABLED;
    }

    @Override
    protected boolean showAd(Activity activity) {
        return false;
    }

    @Override
    protected void loadAd() {
    }

    @Override
    protected boolean isLoaded() {
        return false;
    }

    @Override
    protected boolean isAdAvailable() {
        return false;
    }

    @Override
    protected boolean tryShowAd() {
        return false;
    }
}
