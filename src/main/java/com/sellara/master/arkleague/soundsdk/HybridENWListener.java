/*
 * Callbacks that HybridENW forwards: audio setup failure, and each decoded code with its decoder
 * id.
 */
package com.sellara.master.arkleague.soundsdk;

import java.util.EventListener;

public interface HybridENWListener extends EventListener {
    void initializeFailed();

    void didDecoded(long code, int decoderId);
}
