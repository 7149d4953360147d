/*
 * Loads the URL from the intent's "key.url" extra, or else the home URL, into a JavaScript-enabled
 * WebView, and exposes AndroidBeaconMapInterface to its pages under "AndroidBeaconMap". A
 * content-update broadcast that carries a URL reloads the view. startBeacon pairs a GPS session
 * with a BeaconEventManager for one region. onDestroy removes the receiver and stops sound and
 * beacon detection.
 */
package com.sellara.master;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galdelia.service.BeaconEventManager;
import com.galdelia.service.EventManager;
import com.galdelia.service.GpsManager;
import com.sellara.master.arkleague.soundsdk.HybridENWUtils;
import com.sellara.master.modules.AndroidBeaconMapInterface;
import com.sellara.master.photoframe.PhotoFrameActivity;
import com.sellara.master.photoframe.PhotoFrameConst;

/**
 * The launcher screen: shows the event's web pages, runs sound-code detection and, when the page
 * asks for it, beacon detection.
 */
public class Contents extends BaseActivity {
    public static final String EXTRA_URL = "key.url";
    public static final String JS_INTERFACE_NAME = "AndroidBeaconMap";
    private static final String TAG = "Contents";

    private WebView webView;
    private HybridENWUtils hybridENWUtils;
    private BeaconEventManager beaconEventManager;

    /**
     * Broadcasts without the URL extra are ignored.
     */
    private BroadcastReceiver contentUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String url = intent.getStringExtra(EXTRA_URL);
            if (url != null) {
                webView.loadUrl(url);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contents);
        webView = findViewById(R.id.webViewContents);
        webView.getSettings().setJavaScriptEnabled(true);
        // Returning true keeps the WebView from loading the link itself; every other URL returns
        // false and loads in place.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The event's photo-frame links open the camera screen of that version
                for (int version : new int[]{PhotoFrameConst.VERSION_OLD, PhotoFrameConst.VERSION_NEW}) {
                    // The link must exactly equal the photo-frame URL built from the current home
                    // URL for one of the two versions; the version that matches goes to the camera
                    // screen as the "version" extra.
                    if (PhotoFrameConst.PhotoframeUrl(Constants.HOME_URL(), version).equals(url)) {
                        startActivity(new Intent(Contents.this, PhotoFrameActivity.class).putExtra("version", version));
                        return true;
                    }
                }
                return false;
            }
        });
        webView.addJavascriptInterface(new AndroidBeaconMapInterface(this), JS_INTERFACE_NAME);
        // onDestroy unregisters this receiver, so each registration made here has exactly one
        // matching unregister.
        registerReceiver(contentUpdateReceiver, new IntentFilter(HybridENWUtils.ACTION_CONTENT_UPDATE));

        String url = getIntent().getStringExtra(EXTRA_URL);
        webView.loadUrl(url != null ? url : Constants.HOME_URL());

        hybridENWUtils = new HybridENWUtils(this);
        hybridENWUtils.setUpENW();
    }

    /**
     * Starts beacon detection for the beacons of this region, replacing an earlier one.
     */
    public void startBeacon(String region) {
        Log.d(TAG, "startBeacon " + region);
        // The earlier manager and its GPS session are stopped first, so no more than one detection
        // and one GPS registration run at a time.
        stopBeacon();
        GpsManager.start(this);
        beaconEventManager = new BeaconEventManager(new EventManager(region));
        beaconEventManager.start();
    }

    private void stopBeacon() {
        // GPS is stopped only when a manager was running, which matches startBeacon always
        // starting the two together.
        if (beaconEventManager != null) {
            beaconEventManager.stop();
            beaconEventManager = null;
            GpsManager.stop(this);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(contentUpdateReceiver);
        hybridENWUtils.stopDetectSound();
        stopBeacon();
        super.onDestroy();
    }
}
