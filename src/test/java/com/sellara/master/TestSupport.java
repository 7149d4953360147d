package com.sellara.master;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

/**
 * Shared by the tests: the stand-in server and the microphone's samples.
 */
public class TestSupport {
    public static final File SERVER_DATA = new File("stubs/server-data");
    /** How many times the app read the microphone. */
    public static final AtomicInteger reads = new AtomicInteger();

    /** Starts the stand-in server on the data of stubs/ and points the app at it. */
    public static HttpServer startServer() throws IOException {
        HttpServer server = StubServer.start(SERVER_DATA, 0);
        System.setProperty("sellara.home.url", StubServer.baseUrl(server));
        System.setProperty("livemap.api.url", StubServer.baseUrl(server) + "/livemap/api/");
        return server;
    }

    /**
     * The microphone hears a sine tone of frequency Hz (at 48000 Hz) for toneSamples samples,
     * then nothing more; each read takes a few milliseconds, as a real one does.
     */
    public static void feedTone(final double frequency, final int toneSamples) {
        reads.set(0);
        final ShadowAudioRecord.AudioRecordSource source = new ShadowAudioRecord.AudioRecordSource() {
            private int produced = 0;

            @Override
            public int readInFloatArray(float[] data, int offset, int size, boolean blocking) {
                reads.incrementAndGet();
                sleep(5);
                int n = Math.min(size, toneSamples - produced);
                for (int i = 0; i < n; i++) {
                    data[offset + i] = (float) (0.5 * Math.sin(2 * Math.PI * frequency * (produced + i) / 48000.0));
                }
                produced += Math.max(n, 0);
                return Math.max(n, 0);
            }
        };
        ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
            @Override
            public ShadowAudioRecord.AudioRecordSource get(android.media.AudioRecord audioRecord) {
                return source;
            }
        });
    }

    /** Runs the main looper until condition holds, for ten seconds at most. */
    public static boolean idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return true;
            }
            sleep(10);
        }
        return false;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
