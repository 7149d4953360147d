/*
 * Callback that receives each decoded result together with the decoder ID reported for it.
 */
package com.rentetix.enwkit;

import java.util.EventListener;

public interface ENWMultiKeyDecoderListener extends EventListener {
    public void didDecoded(long wmV, int id);
}
