/*
 * Records audio at 48 kHz through EVXAudioManager and feeds each incoming block to one ENWDecoder
 * per key file. Decoders reporting a 16 kHz sample rate each get their own EVXResampler and
 * receive the block after filtering and decimation by 3, while all other decoders get the raw
 * block. Decoded codes and initialization failures are forwarded to the HybridENWListener given to
 * the constructor. start clears decoder buffers and resampler state before recording, stop ends
 * recording, and inSignal ignores blocks while not recording.
 */
package com.sellara.master.arkleague.soundsdk;

import android.media.MediaRecorder;
import android.os.Build;

import com.rentetix.enwkit.ENWDecoder;
import com.rentetix.enwkit.ENWMultiKeyDecoderListener;
import com.rentetix.evxaudiomanager.EVXAudioManager;
import com.rentetix.evxaudiomanager.EVXAudioManagerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ENWを複数扱うクラス
 */
public class HybridENW implements EVXAudioManagerListener {
    /**
     * Passes code and decoderId through unchanged; one instance is shared by all decoders.
     */
    class DecoderListener implements ENWMultiKeyDecoderListener {

        private HybridENWListener mListener = null;

        DecoderListener(HybridENWListener listener) {
            mListener = listener;
        }

        @Override
        public void didDecoded(long code, int decoderId) {
            mListener.didDecoded(code, decoderId);
        }
    }
    public static final int RECORD_SAMPLE_RATE = 48000;
	public static final int RESAMPLE_TARGET_SAMPLE_RATE = 16000;


    private HybridENWListener mHybridENWListener = null;
    private DecoderListener mDecoderListener;
    private EVXAudioManager mAudioManager;

    /**
     * Decoders fed the unresampled recording-rate block.
     */
    private List<ENWDecoder> arrDecoders = new ArrayList<>();

    /**
     * Each resampler keeps filter state for one decoder only, so every 16 kHz decoder has its own
     * instance; the resamplers are identity-keyed, and HashMap order decides which decoder is fed
     * first.
     */
    private HashMap<EVXResampler, ENWDecoder> resampledDecoders = new HashMap<>();


    /**
     * An empty key list still creates the audio manager, so blocks arrive but nothing decodes
     * them.
     */
    HybridENW(HybridENWListener listener, List<String> keyFileNames) {
        mHybridENWListener = listener;
        mDecoderListener = new DecoderListener(mHybridENWListener);
        //iterator for files
        for (String keyFileName : keyFileNames) {
            ENWDecoder decoder = new ENWDecoder();
            decoder.initialize(mDecoderListener, keyFileName);
            // Example: a 16000 Hz decoder gets a resampler that turns each 48000 Hz block of n
            // samples into about n/3 samples.
            if (decoder.getSampleRate() == RESAMPLE_TARGET_SAMPLE_RATE) {
                resampledDecoders.put(new EVXResampler(), decoder);
            } else {
                arrDecoders.add(decoder);
            }
        }

        // CAMCORDER is used below API 23 (M), and VOICE_RECOGNITION from M on.
        int audioSource = MediaRecorder.AudioSource.CAMCORDER;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioSource = MediaRecorder.AudioSource.VOICE_RECOGNITION;
        }

        mAudioManager = new EVXAudioManager(this, RECORD_SAMPLE_RATE, audioSource, true);
    }

    public void start() {
        // Returns early while recording so running decoders are not cleared in the middle of a
        // stream.
        if (nowRecording()) return;

        for (int i = 0; i < arrDecoders.size(); i++) {
            arrDecoders.get(i).clearBuffer();
        }

        for (Map.Entry<EVXResampler, ENWDecoder> entry : resampledDecoders.entrySet()) {
            EVXResampler resampler = entry.getKey();
            ENWDecoder decoder = entry.getValue();

            // Clears filter memory and phase so the previous session's samples do not bleed into
            // the new one.
            resampler.iirFilterParamClear();
            decoder.clearBuffer();

        }

        mAudioManager.start();
    }

    void stop() {
        if (!nowRecording()) return;
        mAudioManager.stop();
    }


    boolean nowRecording() {
        return mAudioManager.getNowRecording();
    }


    @Override
    public void initializeFailed() {
        mHybridENWListener.initializeFailed();
    }

    @Override
    public void inSignal(float[] signal) {

        // Blocks arriving after stop are dropped here.
        if (nowRecording()) {
            for (Map.Entry<EVXResampler, ENWDecoder> entry : resampledDecoders.entrySet()) {
                EVXResampler resampler = entry.getKey();
                ENWDecoder decoder = entry.getValue();

                // convert returns a new array and leaves signal untouched, so the raw decoders
                // below still receive the original samples.
                float[] newFrame = resampler.convert(signal);
                decoder.readSignal(newFrame, newFrame.length);
            }


            for (int i = 0; i < arrDecoders.size(); i++) {
                arrDecoders.get(i).readSignal(signal, signal.length);
            }

        }
    }
}
