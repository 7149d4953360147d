/*
 * start builds an AudioRecord for the chosen source and rate, starts it and launches a thread that
 * reads one frame after another until stop clears the flag. stop waits up to a second for that
 * thread, then stops and releases the recorder. An initialization failure is reported once through
 * initializeFailed and leaves the manager idle, so start can be tried again.
 */
package com.rentetix.evxaudiomanager;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.util.Log;

/**
 * Records mono audio from the microphone on its own thread and hands each frame (a tenth of a
 * second) to the listener. With floatFormat the recorder delivers floats; otherwise 16-bit
 * samples are scaled to -1..1.
 */
public class EVXAudioManager {
    private static final String TAG = "EVXAudioManager";

    private final EVXAudioManagerListener listener;
    private final int sampleRate;
    private final int audioSource;
    private final boolean floatFormat;
    private AudioRecord audioRecord;
    private Thread recordThread;
    /**
     * stop writes this flag on the caller's thread while the recording thread reads it; volatile
     * makes the loop see the change.
     */
    private volatile boolean nowRecording = false;

    public EVXAudioManager(EVXAudioManagerListener listener, int sampleRate, int audioSource, boolean floatFormat) {
        this.listener = listener;
        this.sampleRate = sampleRate;
        this.audioSource = audioSource;
        this.floatFormat = floatFormat;
    }

    public boolean getNowRecording() {
        return nowRecording;
    }

    public void start() {
        if (nowRecording) {
            return;
        }
        int encoding = floatFormat ? AudioFormat.ENCODING_PCM_FLOAT : AudioFormat.ENCODING_PCM_16BIT;
        int minBuffer = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, encoding);
        // A frame is a tenth of a second of mono samples: 16000 Hz gives 1600 samples.
        final int frameSize = sampleRate / 10;
        try {
            // The buffer is at least one frame in bytes (4 per float sample, 2 per 16-bit sample)
            // and no smaller than the platform minimum; at 16000 Hz with 16-bit samples that is at
            // least 3200 bytes.
            audioRecord = new AudioRecord(audioSource, sampleRate, AudioFormat.CHANNEL_IN_MONO, encoding,
                    Math.max(minBuffer, frameSize * (floatFormat ? 4 : 2)));
        } catch (IllegalArgumentException | SecurityException e) {
            audioRecord = null;
        }
        if (audioRecord == null || audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            Log.d(TAG, "AudioRecord could not be initialized");
            listener.initializeFailed();
            return;
        }
        audioRecord.startRecording();
        // The flag is set before the thread starts so that the read loop does not exit at once.
        nowRecording = true;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                record(frameSize);
            }
        }, "EVXAudioManager");
        recordThread.start();
    }

    private void record(int frameSize) {
        float[] floats = new float[frameSize];
        short[] shorts = new short[frameSize];
        while (nowRecording) {
            int read;
            if (floatFormat) {
                read = audioRecord.read(floats, 0, frameSize, AudioRecord.READ_BLOCKING);
            } else {
                // Dividing by 32768 maps -32768 to exactly -1.0 and 32767 to just under 1.0.
                read = audioRecord.read(shorts, 0, frameSize);
                for (int i = 0; i < read; i++) {
                    floats[i] = shorts[i] / 32768f;
                }
            }
            // The flag is checked again after the read so that a frame ending after stop is not
            // delivered. Each delivered frame is a new array of exactly read samples, so a
            // listener may keep it while the read buffers are reused.
            if (read > 0 && nowRecording) {
                float[] frame = new float[read];
                System.arraycopy(floats, 0, frame, 0, read);
                listener.inSignal(frame);
            }
        }
    }

    public void stop() {
        if (!nowRecording) {
            return;
        }
        nowRecording = false;
        try {
            // The join waits at most one second; the recorder is stopped and released after it
            // returns.
            recordThread.join(1000);
        } catch (InterruptedException e) {
            // Restores the interrupt status so the calling thread can still see it.
            Thread.currentThread().interrupt();
        }
        audioRecord.stop();
        audioRecord.release();
        audioRecord = null;
    }
}
