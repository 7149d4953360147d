/*
 * Java handle to a native string vector that ENWDecoder uses for its API key list. Strings pass
 * through enwkitJNI together with the stored pointer. When swigCMemOwn is true, delete or
 * finalization frees the vector once and leaves the pointer at 0.
 */
package com.rentetix.enwkit.core;

public class StringArray {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected StringArray(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Maps a null wrapper to pointer 0 for native calls.
   */
  protected static long getCPtr(StringArray obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Clearing the ownership flag before the native free, then zeroing the pointer, keeps repeated
   * deletes from freeing twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enwkitJNI.delete_StringArray(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public StringArray() {
    this(enwkitJNI.new_StringArray__SWIG_0(), true);
  }

  public StringArray(long n) {
    this(enwkitJNI.new_StringArray__SWIG_1(n), true);
  }

  public long size() {
    return enwkitJNI.StringArray_size(swigCPtr, this);
  }

  public long capacity() {
    return enwkitJNI.StringArray_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    enwkitJNI.StringArray_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return enwkitJNI.StringArray_isEmpty(swigCPtr, this);
  }

  public void clear() {
    enwkitJNI.StringArray_clear(swigCPtr, this);
  }

  public void add(String x) {
    enwkitJNI.StringArray_add(swigCPtr, this, x);
  }

  public String get(int i) {
    return enwkitJNI.StringArray_get(swigCPtr, this, i);
  }

  public void set(int i, String val) {
    enwkitJNI.StringArray_set(swigCPtr, this, i, val);
  }

}
