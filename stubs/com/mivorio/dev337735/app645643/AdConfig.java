// Stand-in for the ad service's configuration: no ad service is rebuilt here.
package com.mivorio.dev337735.app645643;

public final class AdConfig {
    private AdConfig() {
    }

    public enum Position {
        CONTENT
    }
}
