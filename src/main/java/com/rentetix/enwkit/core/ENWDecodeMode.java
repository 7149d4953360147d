/*
 * Integer mode codes passed to the native setDecodeMode; ENW_DECODE_MODE_NUM equals the count of
 * the four modes.
 */
package com.rentetix.enwkit.core;

public final class ENWDecodeMode {
  public final static int ENW_DECODE_MODE_TAG = 0;
  public final static int ENW_DECODE_MODE_SYNC = 1;
  public final static int ENW_DECODE_MODE_COMMUNICATION = 2;
  public final static int ENW_DECODE_MODE_FATTAG = 3;
  public final static int ENW_DECODE_MODE_NUM = 4;

}
