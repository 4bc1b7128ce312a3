// Stand-in for the ad service's interstitial states: no ad service is rebuilt here.
package com.mivorio.dev337735.app645643;

public final class AdState {
    public static final int DISABLED = 0;
    public static final int NO_CALLBACK = 1;
    public static final int FAILED = 2;
    public static final int CLOSED = 3;

    private AdState() {
    }
}
