/*
 * Opaque holder for a native vector pointer, taken by one readSignal overload; it owns nothing and
 * only exposes the raw address within the package.
 */
package com.rentetix.enwkit.core;

public class SWIGTYPE_p_std__vectorT_long_long_t {
  private transient long swigCPtr;

  protected SWIGTYPE_p_std__vectorT_long_long_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_std__vectorT_long_long_t() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_std__vectorT_long_long_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

}
