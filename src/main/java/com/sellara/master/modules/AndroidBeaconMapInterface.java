/*
 * Lets WebView JavaScript call beacons(region), which forwards to Contents.startBeacon on API 18
 * or newer and does nothing below that; the context must be a Contents instance.
 */
package com.sellara.master.modules;

import android.content.Context;
import android.os.Build;
import android.webkit.JavascriptInterface;

import com.sellara.master.Contents;

public class AndroidBeaconMapInterface {
    Context context;

    // Instantiate the interface and set the context
    public AndroidBeaconMapInterface(Context c) {
        context = c;
    }

    @JavascriptInterface
    public void beacons(String region) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            ((Contents)context).startBeacon(region);
        }
    }
}
