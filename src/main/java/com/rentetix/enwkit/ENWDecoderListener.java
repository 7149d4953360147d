/*
 * Callback that receives each decoded result value from a single-key decoder.
 */
package com.rentetix.enwkit;

import java.util.EventListener;

public interface ENWDecoderListener extends EventListener {
    public void didDecoded(long wmV);
}
