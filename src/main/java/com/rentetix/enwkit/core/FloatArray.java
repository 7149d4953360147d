/*
 * Java handle to a native float vector; each call passes the stored pointer to enwkitJNI. When
 * swigCMemOwn is true, delete or finalization frees the vector once and zeroes the pointer, so
 * later calls pass 0.
 */
package com.rentetix.enwkit.core;

public class FloatArray {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected FloatArray(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Maps a null wrapper to pointer 0 for native calls.
   */
  protected static long getCPtr(FloatArray obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Synchronized, so concurrent delete and finalize calls cannot free the same vector twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enwkitJNI.delete_FloatArray(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public FloatArray() {
    this(enwkitJNI.new_FloatArray__SWIG_0(), true);
  }

  /**
   * Creates an owned native vector built from n through the second native constructor.
   */
  public FloatArray(long n) {
    this(enwkitJNI.new_FloatArray__SWIG_1(n), true);
  }

  public long size() {
    return enwkitJNI.FloatArray_size(swigCPtr, this);
  }

  public long capacity() {
    return enwkitJNI.FloatArray_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    enwkitJNI.FloatArray_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return enwkitJNI.FloatArray_isEmpty(swigCPtr, this);
  }

  public void clear() {
    enwkitJNI.FloatArray_clear(swigCPtr, this);
  }

  public void add(float x) {
    enwkitJNI.FloatArray_add(swigCPtr, this, x);
  }

  public float get(int i) {
    return enwkitJNI.FloatArray_get(swigCPtr, this, i);
  }

  public void set(int i, float val) {
    enwkitJNI.FloatArray_set(swigCPtr, this, i, val);
  }

}
