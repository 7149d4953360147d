/*
 * Stand-in for the native sound-code decoder (libenwkit and its JNI layer), which cannot be had
 * here. The methods are plain Java; stubs/native/enwkit.c only gives System.loadLibrary("enwkit")
 * a library to load. Handles (the "pointers") index objects kept in a table.
 *
 * Keys: "<name>@<sample rate>", the rate 16000 or 48000 (48000 when "@" is absent); an empty key
 * or another rate is refused. A decoder reads chunks of a tenth of a second.
 *
 * Decoding rule: a chunk whose RMS is below 0.01 is silence (ENW_DECODE_STATE_NOT_DETECT).
 * Otherwise its frequency is estimated from its zero crossings, f = crossings * rate / (2 * n),
 * and the code is round(f / 100) (a steady 1000 Hz tone gives 10). The matching decoder ID is the
 * code modulo the number of IDs that limitKeys left active, taken as an index into them; it is
 * written to id[0]. When that ID is in sync mode the answer is ENW_DECODE_STATE_PROCESSING (the
 * stand-in never finishes synchronising); in communication mode the code is appended to the ID's
 * communication data and the answer is ENW_DECODE_STATE_UNDER_COMMUNICATION.
 */
package com.rentetix.enwkit.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps every vector and decoder in one synchronized map from a long handle to a Java object, and
 * each exported method first looks its object up by that handle. Handles count up from 1 and are
 * not handed out twice, so a released handle afterwards yields null. The vector methods act on the
 * Vec list behind the handle. The decoder methods use the Decoder that initializeWithKey fills, so
 * that call must succeed first: limitKeys, the mode and sync setters and readSignal all check IDs
 * against it. Only the lookups are synchronized; the list and map work done after them is not.
 */
public class enwkitJNI {
    private static final Map<Long, Object> handles = new HashMap<Long, Object>();
    private static long nextHandle = 1;

    private static synchronized long register(Object object) {
        long handle = nextHandle++;
        handles.put(handle, object);
        return handle;
    }

    private static synchronized void release(long handle) {
        handles.remove(handle);
    }

    private static synchronized Vec vec(long handle) {
        return (Vec) handles.get(handle);
    }

    private static synchronized Decoder decoder(long handle) {
        return (Decoder) handles.get(handle);
    }

    /** A std::vector: its elements and its reserved capacity. */
    private static final class Vec {
        final List<Object> items = new ArrayList<Object>();
        long capacity = 0;

        Vec(long n, Object zero) {
            for (long i = 0; i < n; i++) {
                items.add(zero);
            }
            capacity = n;
        }

        /**
         * After a clear, the reported capacity falls back to the initial or reserved count (new
         * Vec(0, zero), five adds, then clear gives 5, then 0), unlike std::vector, whose clear
         * leaves capacity unchanged.
         */
        long capacity() {
            return Math.max(capacity, items.size());
        }

        void add(Object x) {
            items.add(x);
        }
    }

    private static long newVec(long n, Object zero) {
        return register(new Vec(n, zero));
    }

    // ByteArray (elements cross as shorts)
    public static long new_ByteArray__SWIG_0() { return newVec(0, (short) 0); }
    public static long new_ByteArray__SWIG_1(long n) { return newVec(n, (short) 0); }
    public static void delete_ByteArray(long ptr) { release(ptr); }
    public static long ByteArray_size(long ptr, ByteArray self) { return vec(ptr).items.size(); }
    public static long ByteArray_capacity(long ptr, ByteArray self) { return vec(ptr).capacity(); }
    public static void ByteArray_reserve(long ptr, ByteArray self, long n) { vec(ptr).capacity = Math.max(vec(ptr).capacity, n); }
    public static boolean ByteArray_isEmpty(long ptr, ByteArray self) { return vec(ptr).items.isEmpty(); }
    public static void ByteArray_clear(long ptr, ByteArray self) { vec(ptr).items.clear(); }
    public static void ByteArray_add(long ptr, ByteArray self, short x) { vec(ptr).add(x); }
    public static short ByteArray_get(long ptr, ByteArray self, int i) { return (Short) vec(ptr).items.get(i); }
    public static void ByteArray_set(long ptr, ByteArray self, int i, short val) { vec(ptr).items.set(i, val); }

    // FloatArray
    public static long new_FloatArray__SWIG_0() { return newVec(0, 0f); }
    public static long new_FloatArray__SWIG_1(long n) { return newVec(n, 0f); }
    public static void delete_FloatArray(long ptr) { release(ptr); }
    public static long FloatArray_size(long ptr, FloatArray self) { return vec(ptr).items.size(); }
    public static long FloatArray_capacity(long ptr, FloatArray self) { return vec(ptr).capacity(); }
    public static void FloatArray_reserve(long ptr, FloatArray self, long n) { vec(ptr).capacity = Math.max(vec(ptr).capacity, n); }
    public static boolean FloatArray_isEmpty(long ptr, FloatArray self) { return vec(ptr).items.isEmpty(); }
    public static void FloatArray_clear(long ptr, FloatArray self) { vec(ptr).items.clear(); }
    public static void FloatArray_add(long ptr, FloatArray self, float x) { vec(ptr).add(x); }
    public static float FloatArray_get(long ptr, FloatArray self, int i) { return (Float) vec(ptr).items.get(i); }
    public static void FloatArray_set(long ptr, FloatArray self, int i, float val) { vec(ptr).items.set(i, val); }

    // IntArray
    public static long new_IntArray__SWIG_0() { return newVec(0, 0); }
    public static long new_IntArray__SWIG_1(long n) { return newVec(n, 0); }
    public static void delete_IntArray(long ptr) { release(ptr); }
    public static long IntArray_size(long ptr, IntArray self) { return vec(ptr).items.size(); }
    public static long IntArray_capacity(long ptr, IntArray self) { return vec(ptr).capacity(); }
    public static void IntArray_reserve(long ptr, IntArray self, long n) { vec(ptr).capacity = Math.max(vec(ptr).capacity, n); }
    public static boolean IntArray_isEmpty(long ptr, IntArray self) { return vec(ptr).items.isEmpty(); }
    public static void IntArray_clear(long ptr, IntArray self) { vec(ptr).items.clear(); }
    public static void IntArray_add(long ptr, IntArray self, int x) { vec(ptr).add(x); }
    public static int IntArray_get(long ptr, IntArray self, int i) { return (Integer) vec(ptr).items.get(i); }
    public static void IntArray_set(long ptr, IntArray self, int i, int val) { vec(ptr).items.set(i, val); }

    // StringArray
    public static long new_StringArray__SWIG_0() { return newVec(0, ""); }
    public static long new_StringArray__SWIG_1(long n) { return newVec(n, ""); }
    public static void delete_StringArray(long ptr) { release(ptr); }
    public static long StringArray_size(long ptr, StringArray self) { return vec(ptr).items.size(); }
    public static long StringArray_capacity(long ptr, StringArray self) { return vec(ptr).capacity(); }
    public static void StringArray_reserve(long ptr, StringArray self, long n) { vec(ptr).capacity = Math.max(vec(ptr).capacity, n); }
    public static boolean StringArray_isEmpty(long ptr, StringArray self) { return vec(ptr).items.isEmpty(); }
    public static void StringArray_clear(long ptr, StringArray self) { vec(ptr).items.clear(); }
    public static void StringArray_add(long ptr, StringArray self, String x) { vec(ptr).add(x); }
    public static String StringArray_get(long ptr, StringArray self, int i) { return (String) vec(ptr).items.get(i); }
    public static void StringArray_set(long ptr, StringArray self, int i, String val) { vec(ptr).items.set(i, val); }

    /** One decoder: its keys by ID and, per ID, mode, sync values and communication data. */
    private static final class Decoder {
        final List<Integer> ids = new ArrayList<Integer>();
        final List<Integer> active = new ArrayList<Integer>();
        final Map<Integer, Integer> modes = new HashMap<Integer, Integer>();
        final Map<Integer, Float> syncPeriods = new HashMap<Integer, Float>();
        final Map<Integer, Float> syncOffsets = new HashMap<Integer, Float>();
        final Map<Integer, List<Short>> communication = new HashMap<Integer, List<Short>>();
        float sampleRate = 48000f;
    }

    public static long new_ENWDecoderMain() { return register(new Decoder()); }
    public static void delete_ENWDecoderMain(long ptr) { release(ptr); }

    public static boolean ENWDecoderMain_initializeWithKey(long ptr, ENWDecoderMain self, long idsPtr, IntArray ids, long keysPtr, StringArray keys) {
        Decoder d = decoder(ptr);
        List<Object> idList = vec(idsPtr).items;
        List<Object> keyList = vec(keysPtr).items;
        if (idList.isEmpty() || keyList.size() < idList.size()) {
            return false;
        }
        float rate = 0;
        for (int i = 0; i < idList.size(); i++) {
            String key = (String) keyList.get(i);
            int at = key == null ? -1 : key.lastIndexOf('@');
            if (key == null || key.isEmpty() || at == 0) {
                return false;
            }
            float keyRate;
            try {
                keyRate = at < 0 ? 48000f : Float.parseFloat(key.substring(at + 1));
            } catch (NumberFormatException e) {
                return false;
            }
            if ((keyRate != 16000f && keyRate != 48000f) || (rate != 0 && keyRate != rate)
                    || idList.indexOf(idList.get(i)) != i) {
                return false;
            }
            rate = keyRate;
        }
        d.sampleRate = rate;
        for (Object id : idList) {
            d.ids.add((Integer) id);
            d.modes.put((Integer) id, ENWDecodeMode.ENW_DECODE_MODE_TAG);
            d.syncPeriods.put((Integer) id, 1f);
            d.syncOffsets.put((Integer) id, 0f);
            d.communication.put((Integer) id, new ArrayList<Short>());
        }
        d.active.addAll(d.ids);
        return true;
    }

    public static boolean ENWDecoderMain_limitKeys(long ptr, ENWDecoderMain self, long idsPtr, IntArray ids) {
        Decoder d = decoder(ptr);
        List<Object> idList = vec(idsPtr).items;
        if (idList.isEmpty()) {
            return false;
        }
        for (Object id : idList) {
            if (!d.ids.contains(id)) {
                return false;
            }
        }
        d.active.clear();
        for (Object id : idList) {
            d.active.add((Integer) id);
        }
        return true;
    }

    public static int ENWDecoderMain_getChunkSize(long ptr, ENWDecoderMain self) { return (int) (decoder(ptr).sampleRate / 10); }
    public static float ENWDecoderMain_getSampleRate(long ptr, ENWDecoderMain self) { return decoder(ptr).sampleRate; }

    public static float ENWDecoderMain_getSyncPeriod(long ptr, ENWDecoderMain self, int id) { return value(decoder(ptr).syncPeriods, id); }
    public static void ENWDecoderMain_setSyncPeriod(long ptr, ENWDecoderMain self, float p, int id) { put(decoder(ptr), decoder(ptr).syncPeriods, id, p); }
    public static float ENWDecoderMain_getSyncTimeOffset(long ptr, ENWDecoderMain self, int id) { return value(decoder(ptr).syncOffsets, id); }
    public static void ENWDecoderMain_setSyncTimeOffset(long ptr, ENWDecoderMain self, float o, int id) { put(decoder(ptr), decoder(ptr).syncOffsets, id, o); }

    private static float value(Map<Integer, Float> map, int id) {
        Float v = map.get(id);
        return v == null ? 0f : v;
    }

    private static void put(Decoder d, Map<Integer, Float> map, int id, float v) {
        if (d.ids.contains(id)) {
            map.put(id, v);
        }
    }

    public static boolean ENWDecoderMain_tagModeEnabled(long ptr, ENWDecoderMain self, int id) {
        int mode = ENWDecoderMain_getDecodeMode(ptr, self, id);
        return mode == ENWDecodeMode.ENW_DECODE_MODE_TAG || mode == ENWDecodeMode.ENW_DECODE_MODE_FATTAG;
    }

    public static boolean ENWDecoderMain_syncModeEnabled(long ptr, ENWDecoderMain self, int id) {
        return ENWDecoderMain_getDecodeMode(ptr, self, id) == ENWDecodeMode.ENW_DECODE_MODE_SYNC;
    }

    public static boolean ENWDecoderMain_communicationModeEnabled(long ptr, ENWDecoderMain self, int id) {
        return ENWDecoderMain_getDecodeMode(ptr, self, id) == ENWDecodeMode.ENW_DECODE_MODE_COMMUNICATION;
    }

    public static double ENWDecoderMain_currentTimeMillis(long ptr, ENWDecoderMain self) { return System.currentTimeMillis(); }

    public static boolean ENWDecoderMain_setDecodeMode(long ptr, ENWDecoderMain self, int mode, int id) {
        Decoder d = decoder(ptr);
        if (!d.ids.contains(id) || mode < 0 || mode >= ENWDecodeMode.ENW_DECODE_MODE_NUM) {
            return false;
        }
        d.modes.put(id, mode);
        return true;
    }

    public static boolean ENWDecoderMain_setDecodeModeAll(long ptr, ENWDecoderMain self, int mode) {
        Decoder d = decoder(ptr);
        for (int id : d.ids) {
            if (!ENWDecoderMain_setDecodeMode(ptr, self, mode, id)) {
                return false;
            }
        }
        return !d.ids.isEmpty();
    }

    /** The mode of a known ID, -1 for an unknown one. */
    public static int ENWDecoderMain_getDecodeMode(long ptr, ENWDecoderMain self, int id) {
        Integer mode = decoder(ptr).modes.get(id);
        return mode == null ? -1 : mode;
    }

    public static long ENWDecoderMain_getCommunicationData(long ptr, ENWDecoderMain self, int id) {
        long handle = new_ByteArray__SWIG_0();
        List<Short> data = decoder(ptr).communication.get(id);
        if (data != null) {
            vec(handle).items.addAll(data);
        }
        return handle;
    }

    /** Each chunk is decoded on its own, so no samples are kept to clear. */
    public static void ENWDecoderMain_clearBuffer(long ptr, ENWDecoderMain self) {
    }

    public static long ENWDecoderMain_readSignal__SWIG_0(long ptr, ENWDecoderMain self, float[] data, int[] id) {
        Decoder d = decoder(ptr);
        double energy = 0;
        int crossings = 0;
        for (int i = 0; i < data.length; i++) {
            energy += data[i] * data[i];
            if (i > 0 && (data[i - 1] < 0) != (data[i] < 0)) {
                crossings++;
            }
        }
        if (data.length == 0 || Math.sqrt(energy / data.length) < 0.01 || d.active.isEmpty()) {
            return ENWDecodeState.ENW_DECODE_STATE_NOT_DETECT;
        }
        long code = Math.round(crossings * d.sampleRate / (2.0 * data.length) / 100.0);
        int matched = d.active.get((int) (code % d.active.size()));
        id[0] = matched;
        if (d.modes.get(matched) == ENWDecodeMode.ENW_DECODE_MODE_SYNC) {
            return ENWDecodeState.ENW_DECODE_STATE_PROCESSING;
        }
        if (d.modes.get(matched) == ENWDecodeMode.ENW_DECODE_MODE_COMMUNICATION) {
            d.communication.get(matched).add((short) code);
            return ENWDecodeState.ENW_DECODE_STATE_UNDER_COMMUNICATION;
        }
        return code;
    }

    public static void ENWDecoderMain_readSignal__SWIG_1(long ptr, ENWDecoderMain self, float[] data, long svalsPtr, long ivalsPtr, IntArray ivals) {
        int[] id = new int[1];
        long code = ENWDecoderMain_readSignal__SWIG_0(ptr, self, data, id);
        Vec values = svalsPtr == 0 ? null : vec(svalsPtr);
        if (values != null) {
            values.add(code);
        }
        vec(ivalsPtr).add(id[0]);
    }
}
