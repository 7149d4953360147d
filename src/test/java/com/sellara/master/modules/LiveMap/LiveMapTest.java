/*
 * Checks the LiveMap URL helpers under Robolectric: which strings count as a live-map request
 * through the custom scheme, which count as a direct request under the app's home URL, and how a
 * direct URL is split into a Bundle.
 */
package com.sellara.master.modules.LiveMap;

import android.os.Bundle;

import com.sellara.master.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LiveMapTest {

    @Test
    public void liveMapRequestsAndTheDirectUrlsBundle() {
        assertTrue(LiveMap.isLiveMapRequest("eventos://livemap/open"));
        assertFalse(LiveMap.isLiveMapRequest("https://livemap.example/open"));
        String direct = Constants.HOME_URL() + "/livemap/";
        assertTrue(LiveMap.isLiveMapDirectRequest(direct + "35.6,139.7"));
        assertFalse(LiveMap.isLiveMapDirectRequest("https://other.example/livemap/35.6,139.7"));

        // Path segments after /livemap/ are read in order as a "lat,lng" pair, then the name,
        // booth, tag and url, each URL-decoded, so '+' turns into a space and %3A%2F%2F into
        // "://".
        Bundle bundle = LiveMap.directBundleWithRequest(direct + "35.6,139.7/Ramen+Shop/A-1/food/https%3A%2F%2Fx.example%2Fmenu");
        assertEquals("35.6", bundle.getString("latitude"));
        assertEquals("139.7", bundle.getString("longitude"));
        assertEquals("Ramen Shop", bundle.getString("name"));
        assertEquals("A-1", bundle.getString("booth"));
        assertEquals("food", bundle.getString("tag"));
        assertEquals("https://x.example/menu", bundle.getString("url"));

        // A first segment that is not a coordinate pair leaves both coordinate keys out of the
        // Bundle, but the second segment is still read as the name.
        Bundle noLocation = LiveMap.directBundleWithRequest(direct + "somewhere/Stage");
        assertFalse(noLocation.containsKey("latitude"));
        assertEquals("Stage", noLocation.getString("name"));
    }
}
