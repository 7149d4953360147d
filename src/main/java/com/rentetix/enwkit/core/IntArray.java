/*
 * Java handle to a native int vector that ENWDecoder uses for decoder ID lists. Each method
 * forwards the stored pointer to enwkitJNI. When swigCMemOwn is true, delete or finalization frees
 * the vector once and then sets the pointer to 0.
 */
package com.rentetix.enwkit.core;

public class IntArray {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected IntArray(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Null becomes pointer 0, which is how native methods receive an absent list.
   */
  protected static long getCPtr(IntArray obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * The lock and pointer check make a repeated delete do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enwkitJNI.delete_IntArray(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public IntArray() {
    this(enwkitJNI.new_IntArray__SWIG_0(), true);
  }

  public IntArray(long n) {
    this(enwkitJNI.new_IntArray__SWIG_1(n), true);
  }

  public long size() {
    return enwkitJNI.IntArray_size(swigCPtr, this);
  }

  public long capacity() {
    return enwkitJNI.IntArray_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    enwkitJNI.IntArray_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return enwkitJNI.IntArray_isEmpty(swigCPtr, this);
  }

  public void clear() {
    enwkitJNI.IntArray_clear(swigCPtr, this);
  }

  public void add(int x) {
    enwkitJNI.IntArray_add(swigCPtr, this, x);
  }

  public int get(int i) {
    return enwkitJNI.IntArray_get(swigCPtr, this, i);
  }

  public void set(int i, int val) {
    enwkitJNI.IntArray_set(swigCPtr, this, i, val);
  }

}
