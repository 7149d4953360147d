/*
 * Feeds the sound-code decoders with synthesised sine tones and checks what reaches their
 * listeners. HybridENW is driven end to end from the microphone source that TestSupport installs.
 * ENWDecoder is fed directly through readSignal, and its callbacks are collected into a shared
 * list that the tests poll while the main looper runs. Further tests cover ring-buffer chunking,
 * dropped states, multi-key IDs, key limits, decode modes, communication data, rejected keys, and
 * EVXResampler's three-to-one reduction. In these assertions a 1000 Hz tone decodes to 10 and 1100
 * Hz to 11.
 */
package com.sellara.master.arkleague.soundsdk;

import com.rentetix.enwkit.ENWDecoder;
import com.rentetix.enwkit.ENWMultiKeyDecoderListener;
import com.rentetix.enwkit.core.ENWDecodeMode;
import com.rentetix.enwkit.core.ENWDecodeState;
import com.sellara.master.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HybridENWTest {
    /**
     * Each entry is {value, decoder id}. The list is synchronized because the collector appends to
     * it while the test thread reads its size and entries.
     */
    private final List<long[]> results = Collections.synchronizedList(new ArrayList<long[]>());

    private final ENWMultiKeyDecoderListener collector = new ENWMultiKeyDecoderListener() {
        @Override
        public void didDecoded(long wmV, int id) {
            results.add(new long[]{wmV, id});
        }
    };

    /**
     * Uses the same half-amplitude sine at a 48000 Hz sample rate as TestSupport.feedTone, but as
     * a whole array to pass to readSignal.
     */
    private static float[] tone(double frequency, int samples) {
        float[] data = new float[samples];
        for (int i = 0; i < samples; i++) {
            data[i] = (float) (0.5 * Math.sin(2 * Math.PI * frequency * i / 48000.0));
        }
        return data;
    }

    /**
     * Pumps the main looper until at least count results have arrived, for up to about ten
     * seconds.
     */
    private boolean waitForResults(final int count) throws Exception {
        return TestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.size() >= count;
            }
        });
    }

    @Test
    public void toneFromMicrophoneReachesBothDecoders() throws Exception {
        final List<Long> codes = Collections.synchronizedList(new ArrayList<Long>());
        // Two keys are given, each with its own sample rate after "@", so one microphone stream
        // feeds both a 16 kHz decoder and a 48 kHz decoder.
        HybridENW enw = new HybridENW(new HybridENWListener() {
            @Override
            public void initializeFailed() {
            }

            @Override
            public void didDecoded(long code, int decoderId) {
                codes.add(code);
            }
        }, Arrays.asList("low@16000", "high@48000"));
        TestSupport.feedTone(1000, 6 * 4800);
        enw.start();
        // nowRecording turns true as soon as start returns, and false after stop.
        assertTrue(enw.nowRecording());
        // six frames give at most six codes from the 48 kHz decoder: more came from the 16 kHz one
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Collections.frequency(codes, 10L) > 6;
            }
        }));
        enw.stop();
        assertFalse(enw.nowRecording());
    }

    @Test
    public void ringBufferDecodesWholeChunksAcrossTheWrap() throws Exception {
        ENWDecoder decoder = new ENWDecoder();
        assertTrue(decoder.initialize(collector, "k@48000"));
        assertEquals(48000, decoder.getSampleRate());
        float[] signal = tone(1000, 7000);
        // These two writes add up to 4000 samples, less than one 4800-sample chunk, so nothing may
        // be decoded. The sleep and idle give any stray delivery time to show up before zero is
        // asserted.
        decoder.readSignal(signal, 3000);
        decoder.readSignal(signal, 1000);
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(0, results.size());
        // 16 writes of 7000 = 112000 samples wrap the 96000-sample ring: 23 chunks, 1600 left
        for (int i = 0; i < 16; i++) {
            decoder.readSignal(signal, 7000);
            // Each write is expected to complete floor(total / 4800) chunks. Before the loop the
            // total is 4000, so the first pass expects 11000 / 4800 = 2, and the last expects
            // 116000 / 4800 = 24.
            assertTrue(waitForResults((4000 + 7000 * (i + 1)) / 4800));
        }
        assertEquals((4000 + 7000 * 16) / 4800, results.size());
        for (long[] result : results) {
            assertEquals(10, result[0]);
        }
        decoder.release();
    }

    @Test
    public void processingIsDroppedAndOtherStatesDelivered() throws Exception {
        ENWDecoder decoder = new ENWDecoder();
        decoder.initialize(collector, "k");
        // SYNC mode is set on a decoder that holds a single key.
        assertTrue(decoder.setDecodeMode(ENWDecodeMode.ENW_DECODE_MODE_SYNC));
        decoder.readSignal(tone(1000, 4800), 4800);
        decoder.readSignal(new float[4800], 4800);
        assertTrue(waitForResults(1));
        assertEquals(1, results.size());
        // Two chunks go in and exactly one result comes out, and that result is the NOT_DETECT
        // state constant in the value slot.
        assertEquals(ENWDecodeState.ENW_DECODE_STATE_NOT_DETECT, results.get(0)[0]);
        decoder.release();
    }

    @Test
    public void multiKeyDecoderReportsTheMatchingIdWithinLimitedKeys() throws Exception {
        ENWDecoder decoder = new ENWDecoder();
        // IDs and keys pair up by position: 5 with "a" and 9 with "b".
        assertTrue(decoder.initialize(collector, new int[]{5, 9}, new String[]{"a", "b"}));
        decoder.readSignal(tone(1000, 4800), 4800);
        decoder.readSignal(tone(1100, 4800), 4800);
        assertTrue(waitForResults(2));
        assertArrayEquals(new long[]{10, 5}, results.get(0));
        assertArrayEquals(new long[]{11, 9}, results.get(1));

        // limitKeys refuses 7 because it is not one of the decoder's IDs. Once limited to 9, the
        // 1000 Hz tone is reported under 9 instead of 5.
        assertFalse(decoder.limitKeys(new int[]{7}));
        assertTrue(decoder.limitKeys(new int[]{9}));
        decoder.readSignal(tone(1000, 4800), 4800);
        assertTrue(waitForResults(3));
        assertArrayEquals(new long[]{10, 9}, results.get(2));
        decoder.release();
    }

    @Test
    public void decoderModesSyncValuesAndCommunicationData() throws Exception {
        ENWDecoder decoder = new ENWDecoder();
        decoder.initialize(collector, new int[]{3, 4}, new String[]{"a", "b"});
        assertEquals(ENWDecodeMode.ENW_DECODE_MODE_TAG, decoder.getDecodeMode());
        // Both of these per-ID mode changes return false. setDecodeModeAll then puts every ID into
        // communication mode, which is read back for ID 4.
        assertFalse(decoder.setDecodeMode(ENWDecodeMode.ENW_DECODE_MODE_NUM, 3));
        assertFalse(decoder.setDecodeMode(ENWDecodeMode.ENW_DECODE_MODE_SYNC, 8));
        assertTrue(decoder.setDecodeModeAll(ENWDecodeMode.ENW_DECODE_MODE_COMMUNICATION));
        assertEquals(ENWDecodeMode.ENW_DECODE_MODE_COMMUNICATION, decoder.getDecodeMode(4));
        assertEquals(1.0, decoder.getSyncPeriod(), 0);
        assertEquals(0.0, decoder.getTimeOffset(4), 0);

        // a 20000 Hz tone is code 200 (even: ID 3), kept as communication data and masked to a byte
        decoder.readSignal(tone(20000, 4800), 4800);
        assertTrue(waitForResults(1));
        assertEquals(ENWDecodeState.ENW_DECODE_STATE_UNDER_COMMUNICATION, results.get(0)[0]);
        // Code 200 as a signed byte is 200 − 256 = −56. ID 4 received nothing, so its
        // communication data is empty.
        assertArrayEquals(new byte[]{(byte) -56}, decoder.getCommunicationData());
        assertArrayEquals(new byte[0], decoder.getCommunicationData(4));
        decoder.clearBuffer();
        decoder.release();
    }

    @Test
    public void decoderRefusesKeysItCannotUseAndTakesAGoodOneOnRetry() {
        // An empty key, an unsupported 44100 Hz rate and a repeated ID are each refused at
        // initialize.
        assertFalse(new ENWDecoder().initialize(collector, ""));
        assertFalse(new ENWDecoder().initialize(collector, "k@44100"));
        assertFalse(new ENWDecoder().initialize(collector, new int[]{1, 1}, new String[]{"a", "b"}));
        // a retry with a good key is not held back by the refused one
        ENWDecoder retried = new ENWDecoder();
        assertFalse(retried.initialize(collector, ""));
        assertTrue(retried.initialize(collector, "k"));
        retried.release();
    }

    @Test
    public void resamplerKeepsEveryThirdSampleWithPhaseAcrossCalls() {
        EVXResampler resampler = new EVXResampler();
        float[] frame = tone(1000, 4096);
        // Keeping every third sample and carrying the phase over explains these lengths. Indices
        // 0..4095 keep 1366 samples; 4096 mod 3 leaves the next frame starting at index 2 (1365
        // kept), and the frame after that at index 1 (1365 kept).
        assertEquals(1366, resampler.convert(frame).length);
        assertEquals(1365, resampler.convert(frame).length);
        assertEquals(1365, resampler.convert(frame).length);
        // iirFilterParamClear resets the phase and filter state, so the next output matches a new
        // resampler's first output exactly.
        resampler.iirFilterParamClear();
        float[] fresh = new EVXResampler().convert(frame);
        assertArrayEquals(fresh, resampler.convert(frame), 0f);
    }
}
