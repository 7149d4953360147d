/*
 * Negative status codes compared against native readSignal results; ENWDecoder forwards every
 * value except ENW_DECODE_STATE_PROCESSING to its listeners.
 */
package com.rentetix.enwkit.core;

public final class ENWDecodeState {
  public final static int ENW_DECODE_STATE_NOT_DETECT = -1;
  public final static int ENW_DECODE_STATE_UNDER_COMMUNICATION = -2;
  public final static int ENW_DECODE_STATE_FAILED_COMMUNICATION = -3;
  public final static int ENW_DECODE_STATE_END_COMMUNICATION = -4;
  public final static int ENW_DECODE_STATE_PROCESSING = -5;

}
