package com.mivorio.dev337735.app645643;

/**
 * The playback states that InterstitialHelperBase.AudioServiceReceiver is told of.
 */
public final class AudioService {
    private AudioService() {
    }

    public enum State {
        Paused
    }
}
