/*
 * Buffers audio samples pushed in by the caller and decodes them in fixed-size chunks through a
 * native decoder on one worker thread. Each result other than the processing state is posted to
 * the listener on the thread that called initialize. One of the initialize overloads must run
 * before any other method, because it creates the executor, the native decoder and a ring buffer
 * sized from the decoder's chunk size. readSignal writes into the ring under the object's lock and
 * queues a decode pass, decodeProc drains whole chunks under the same lock, and release stops the
 * worker and frees the native decoder.
 */
package com.rentetix.enwkit;

import android.os.Handler;

import com.rentetix.enwkit.core.ByteArray;
import com.rentetix.enwkit.core.ENWDecodeState;
import com.rentetix.enwkit.core.ENWDecoderMain;
import com.rentetix.enwkit.core.IntArray;
import com.rentetix.enwkit.core.StringArray;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ENWDecoder {

    static {
        // Loads the native library when the class loads, before any of the native calls the core
        // wrappers make.
        System.loadLibrary("enwkit");
    }

    /**
     * The single-key initialize sets mListener and the multi-key overloads set mMultiKeyListener;
     * decodeProc notifies whichever are non-null.
     */
    private ENWDecoderListener mListener = null;
    private ENWMultiKeyDecoderListener mMultiKeyListener = null;
    /**
     * With one thread, decode passes run one at a time in the order readSignal submits them.
     */
    private ExecutorService executor;
    private ENWDecoderMain mDecoder = null;
    /**
     * The ring holds nblocks chunks; with a chunk size of 512 it holds 10240 samples.
     */
    private float[] ringbuffer;
    private int ringbufferLen = 0;
    private int nblocks = 20;
    /**
     * wPos is the next slot readSignal writes and rPos the next slot decodeProc reads; both wrap
     * to 0 at ringbufferLen.
     */
    private int wPos = 0;
    private int rPos = 0;
    /**
     * Holds exactly one chunk, copied out of the ring and handed to the native readSignal.
     */
    private float[] buffer;
    /**
     * mIds and mApiKeys are paired by index, and entry 0 is the ID that the overloads without a
     * decoder ID use.
     */
    private IntArray mIds = new IntArray();
    private StringArray mApiKeys = new StringArray();
    private Handler mHandler;

    private static final int THREAD_NUM = 1;

    /**
     * Cancels queued decode passes and waits up to one second for a running one. The native
     * decoder is then freed under the lock that decodeProc holds per chunk, so a pass that is
     * still running stops at its next chunk.
     */
    public void release() {
        try {
            executor.shutdownNow();
            if(!executor.awaitTermination(1000L, TimeUnit.MILLISECONDS)) {
                executor.shutdownNow();
            }
        } catch(InterruptedException e) {
            executor.shutdownNow();
        }

        synchronized (this) {
            if (mDecoder != null) {
                mDecoder.delete();
                mDecoder = null;
            }
        }
    }

    // A repeated initialize first releases the earlier executor and decoder and forgets its keys.
    private void releaseEarlier() {
        if (executor != null) {
            release();
        }
        // Each initialize appends to these lists, so they are cleared to keep the earlier keys
        // from being registered again.
        mIds.clear(); mApiKeys.clear();
    }

    /**
     * Needs mDecoder to exist because the chunk size comes from it; resetting both indices leaves
     * the new ring empty.
     */
    private void prepareRingBuffer() {
        ringbufferLen = mDecoder.getChunkSize() * nblocks;
        ringbuffer = new float[ringbufferLen];

        wPos = 0;
        rPos = 0;
        buffer = new float[mDecoder.getChunkSize()];
    }

    /**
     * Registers the single key under ID 0. When the native decoder rejects the key, it returns
     * false before the listener, handler and ring are set.
     */
    public boolean initialize(ENWDecoderListener l, String apiKey)  {
        releaseEarlier();
        executor = Executors.newFixedThreadPool(THREAD_NUM);

        // decoder
        mDecoder = new ENWDecoderMain();
        mIds.add(0x00); mApiKeys.add(apiKey);
        if (!mDecoder.initializeWithKey(mIds, mApiKeys)) {
            return false;
        }

        mListener = l;
        // A Handler built with no arguments posts to the calling thread's Looper, so initialize
        // has to run on a thread that has one.
        mHandler = new Handler();

        prepareRingBuffer();
        return true;
    }

    /**
     * Same flow as the single-key overload, but results reach a listener that also receives the
     * detected decoder ID.
     */
    public boolean initialize(ENWMultiKeyDecoderListener l, String apiKey)  {
        releaseEarlier();
        executor = Executors.newFixedThreadPool(THREAD_NUM);

        // decoder
        mDecoder = new ENWDecoderMain();
        mIds.add(0x00); mApiKeys.add(apiKey);
        if (!mDecoder.initializeWithKey(mIds, mApiKeys)) {
            return false;
        }

        mMultiKeyListener = l;
        mHandler = new Handler();

        prepareRingBuffer();
        return true;
    }

    /**
     * The loop runs over ids.length, so apiKeys needs at least that many entries; ids[0] becomes
     * the default decoder ID.
     */
    public boolean initialize(ENWMultiKeyDecoderListener l, int[] ids, String[] apiKeys)  {
        releaseEarlier();
        executor = Executors.newFixedThreadPool(THREAD_NUM);

        // decoder
        mDecoder = new ENWDecoderMain();
        for (int i = 0; i < ids.length; i++) {
            mIds.add(ids[i]); mApiKeys.add(apiKeys[i]);
        }
        if (!mDecoder.initializeWithKey(mIds, mApiKeys)) {
            return false;
        }

        mMultiKeyListener = l;
        mHandler = new Handler();

        prepareRingBuffer();
        return true;
    }

    /**
     * Copies the IDs into a native IntArray; the result is whatever the native decoder returns.
     */
    public boolean limitKeys(int[] ids) {
        IntArray keys = new IntArray();
        for (int i = 0; i < ids.length; i++) {
            keys.add(ids[i]);
        }
        return mDecoder.limitKeys(keys);
    }

    /**
     * The native rate is a float and the cast truncates it toward zero.
     */
    public int getSampleRate() {
        return (int) mDecoder.getSampleRate();
    }

    /**
     * Like the other overloads without an ID, this uses the first registered ID.
     */
    public boolean setDecodeMode(int m) {
        return setDecodeMode(m, mIds.get(0));
    }

    public boolean setDecodeMode(int m, int decoderID) {
        return mDecoder.setDecodeMode(m, decoderID);
    }

    public boolean setDecodeModeAll(int m) {
        return mDecoder.setDecodeModeAll(m);
    }

    public int getDecodeMode() {
        return getDecodeMode(mIds.get(0));
    }

    public int getDecodeMode(int decoderID) {
        return mDecoder.getDecodeMode(decoderID);
    }

    public double getSyncPeriod() {
        return mDecoder.getSyncPeriod(mIds.get(0));
    }

    public double getSyncPeriod(int decoderID) {
        return mDecoder.getSyncPeriod(decoderID);
    }


    public double getTimeOffset() {
        return mDecoder.getSyncTimeOffset(mIds.get(0));
    }

    public double getTimeOffset(int decoderID) {
        return mDecoder.getSyncTimeOffset(decoderID);
    }

    /**
     * Copies num samples into the ring and wraps at the end. With a length of 10240, wPos 10200
     * and num 100, 40 samples go to the tail, 60 go to the head, and wPos ends at 60.
     */
    public void readSignal(float sig[], int num) {
        // The ring is shared with the decode worker, which reads it under the same lock.
        synchronized (this) {
            for (int i= 0 ; i < num; i++) {
                ringbuffer[wPos] = sig[i];

                wPos++;
                if (wPos >= ringbufferLen) { wPos = 0; }
            }
        }

        // Once release has shut the executor down, no pass is queued, because submitting to a
        // shut-down executor throws.
        if (!executor.isShutdown()) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    decodeProc();
                }
            });
        }
    }

    /**
     * Loops while at least one full chunk is unread, decodes it, and posts the result. A pass with
     * less than a chunk available returns without decoding, so leftover samples wait for later
     * readSignal calls.
     */
    private void decodeProc() {
        int avail = wPos-rPos;

        // Wrapping makes the difference negative. With wPos 60, rPos 10000 and length 10240, -9940
        // becomes 300 available samples.
        while(avail < 0) { avail += ringbufferLen; }

        while (avail >= buffer.length) {
            int[] v = new int[1];
            long wmV;
            // Each chunk is copied and decoded under the lock that readSignal and release take. A
            // released decoder ends the pass.
            synchronized (this) {
                if (mDecoder == null) {
                    return;
                }
                for (int i = 0; i< buffer.length; i++) {
                    buffer[i] =  ringbuffer[rPos];

                    rPos++;
                    if (rPos >= ringbufferLen) { rPos = 0; }
                }
                // The native call returns the result value and writes the detected decoder ID into
                // v[0].
                wmV = mDecoder.readSignal(buffer, v);
            }

            // post results to the handler's thread
            if (mListener != null || mMultiKeyListener != null) {
                // The ID is copied into a final local so the posted Runnable can capture it.
                final int detectedId = v[0];
                mHandler.post(new Runnable() {
                   @Override
                   public void run() {
                       // Processing-state results are dropped here on the handler thread, so
                       // listeners only receive other values.
                       if (wmV != ENWDecodeState.ENW_DECODE_STATE_PROCESSING) {
                           if (mListener != null) {
                               mListener.didDecoded(wmV);
                           }
                           if (mMultiKeyListener != null) {
                               mMultiKeyListener.didDecoded(wmV, detectedId);
                           }
                       }
                   }
                });
            }

            // Recomputed after each chunk, so samples written meanwhile are drained in the same
            // pass.
            avail = wPos-rPos;
            while (avail < 0) { avail += ringbufferLen; }
        }
    }

    public byte[] getCommunicationData() {
        return getCommunicationData(mIds.get(0));
    }

    /**
     * The native vector stores values as shorts; masking keeps the low 8 bits, so 200 becomes the
     * byte -56. An empty result gives a zero-length array.
     */
    public byte[] getCommunicationData(int decoderID) {
        ByteArray ret = mDecoder.getCommunicationData(decoderID);
        byte[] v = new byte[(int)ret.size()];
        for (int i=0; i < ret.size(); i++) {
            v[i] = (byte)(ret.get(i) & 0xFF);
        }
        return v;
    }

    /**
     * Only the native decoder's buffer is cleared; the ring indices here are left unchanged.
     */
    public void clearBuffer() {
        mDecoder.clearBuffer();
    }
}
