/*
 * Java handle to a native decoder object. Every method passes the stored pointer, and this
 * wrapper, to the matching enwkitJNI native method. Argument wrappers such as IntArray and
 * StringArray go in as their raw pointers. Methods that take a decoderID act on the decoder
 * registered under that ID by initializeWithKey. When the wrapper owns the native object, delete
 * or finalization frees it once.
 */
package com.rentetix.enwkit.core;

public class ENWDecoderMain {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  /**
   * cMemoryOwn decides whether delete frees the native object; the public constructor passes true.
   */
  protected ENWDecoderMain(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ENWDecoderMain obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Synchronized, and it zeroes the pointer, so a second delete or a later finalize does nothing.
   * ENWDecoder.release relies on this before it drops its reference.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enwkitJNI.delete_ENWDecoderMain(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ENWDecoderMain() {
    this(enwkitJNI.new_ENWDecoderMain(), true);
  }

  /**
   * decoderMainIds and apiKeys are read as index-paired lists.
   */
  public boolean initializeWithKey(IntArray decoderMainIds, StringArray apiKeys) {
    return enwkitJNI.ENWDecoderMain_initializeWithKey(swigCPtr, this, IntArray.getCPtr(decoderMainIds), decoderMainIds, StringArray.getCPtr(apiKeys), apiKeys);
  }

  public boolean limitKeys(IntArray ids) {
    return enwkitJNI.ENWDecoderMain_limitKeys(swigCPtr, this, IntArray.getCPtr(ids), ids);
  }

  public int getChunkSize() {
    return enwkitJNI.ENWDecoderMain_getChunkSize(swigCPtr, this);
  }

  public float getSampleRate() {
    return enwkitJNI.ENWDecoderMain_getSampleRate(swigCPtr, this);
  }

  public float getSyncPeriod(int decoderID) {
    return enwkitJNI.ENWDecoderMain_getSyncPeriod(swigCPtr, this, decoderID);
  }

  public void setSyncPeriod(float p, int decoderID) {
    enwkitJNI.ENWDecoderMain_setSyncPeriod(swigCPtr, this, p, decoderID);
  }

  public float getSyncTimeOffset(int decoderID) {
    return enwkitJNI.ENWDecoderMain_getSyncTimeOffset(swigCPtr, this, decoderID);
  }

  public void setSyncTimeOffset(float o, int decoderID) {
    enwkitJNI.ENWDecoderMain_setSyncTimeOffset(swigCPtr, this, o, decoderID);
  }

  public boolean tagModeEnabled(int decoderID) {
    return enwkitJNI.ENWDecoderMain_tagModeEnabled(swigCPtr, this, decoderID);
  }

  public boolean syncModeEnabled(int decoderID) {
    return enwkitJNI.ENWDecoderMain_syncModeEnabled(swigCPtr, this, decoderID);
  }

  public boolean communicationModeEnabled(int decoderID) {
    return enwkitJNI.ENWDecoderMain_communicationModeEnabled(swigCPtr, this, decoderID);
  }

  public double currentTimeMillis() {
    return enwkitJNI.ENWDecoderMain_currentTimeMillis(swigCPtr, this);
  }

  public boolean setDecodeMode(int mode, int decoderID) {
    return enwkitJNI.ENWDecoderMain_setDecodeMode(swigCPtr, this, mode, decoderID);
  }

  public boolean setDecodeModeAll(int mode) {
    return enwkitJNI.ENWDecoderMain_setDecodeModeAll(swigCPtr, this, mode);
  }

  public int getDecodeMode(int decoderID) {
    return enwkitJNI.ENWDecoderMain_getDecodeMode(swigCPtr, this, decoderID);
  }

  /**
   * Wraps the native pointer that is returned in a ByteArray that owns it, so that wrapper frees
   * the data.
   */
  public ByteArray getCommunicationData(int decoderID) {
    return new ByteArray(enwkitJNI.ENWDecoderMain_getCommunicationData(swigCPtr, this, decoderID), true);
  }

  public void clearBuffer() {
    enwkitJNI.ENWDecoderMain_clearBuffer(swigCPtr, this);
  }

  /**
   * Returns the result value and stores the detected decoder ID in id[0], so id needs at least one
   * element.
   */
  public long readSignal(float[] data, int[] id) {
    return enwkitJNI.ENWDecoderMain_readSignal__SWIG_0(swigCPtr, this, data, id);
  }

  /**
   * This overload returns nothing; results are written into the native containers svals and ivals.
   */
  public void readSignal(float[] data, SWIGTYPE_p_std__vectorT_long_long_t svals, IntArray ivals) {
    enwkitJNI.ENWDecoderMain_readSignal__SWIG_1(swigCPtr, this, data, SWIGTYPE_p_std__vectorT_long_long_t.getCPtr(svals), IntArray.getCPtr(ivals), ivals);
  }

}
