package com.rentetix.evxaudiomanager;

/**
 * Receives the recorder's frames, as floats in -1..1, on the recording thread.
 */
public interface EVXAudioManagerListener {
    void initializeFailed();

    void inSignal(float[] signal);
}
