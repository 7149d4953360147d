/*
 * Java handle to a native byte vector; each accessor forwards the stored pointer and this wrapper
 * to the matching enwkitJNI method. Values travel as shorts in both directions. When swigCMemOwn
 * is true, the wrapper frees the native vector on delete or finalization.
 */
package com.rentetix.enwkit.core;

public class ByteArray {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected ByteArray(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * A null wrapper maps to pointer 0 when it is passed to native code.
   */
  protected static long getCPtr(ByteArray obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Synchronized and guarded by the pointer check, so delete and finalize free the vector at most
   * once. Afterwards the pointer is 0.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enwkitJNI.delete_ByteArray(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ByteArray() {
    // Creates an empty native vector that this wrapper owns.
    this(enwkitJNI.new_ByteArray__SWIG_0(), true);
  }

  public ByteArray(long n) {
    this(enwkitJNI.new_ByteArray__SWIG_1(n), true);
  }

  public long size() {
    return enwkitJNI.ByteArray_size(swigCPtr, this);
  }

  public long capacity() {
    return enwkitJNI.ByteArray_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    enwkitJNI.ByteArray_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return enwkitJNI.ByteArray_isEmpty(swigCPtr, this);
  }

  public void clear() {
    enwkitJNI.ByteArray_clear(swigCPtr, this);
  }

  public void add(short x) {
    enwkitJNI.ByteArray_add(swigCPtr, this, x);
  }

  public short get(int i) {
    return enwkitJNI.ByteArray_get(swigCPtr, this, i);
  }

  public void set(int i, short val) {
    enwkitJNI.ByteArray_set(swigCPtr, this, i, val);
  }

}
