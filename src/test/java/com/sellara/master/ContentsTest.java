/*
 * Drives the launcher activity, Contents, through Robolectric against the local HTTP server from
 * TestSupport, checking what its WebView loads and what it starts. The launch test follows one
 * path: home page shown, microphone polled, a content-update broadcast reloads the page, the
 * page's JavaScript interface starts a Bluetooth LE scan, and teardown ends it. The other tests
 * cover a start intent carrying "key.url" and the WebViewClient's routing of photo-frame links.
 * feedTone must run before each activity is built, because it installs the microphone source and
 * resets the read counter.
 */
package com.sellara.master;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sellara.master.arkleague.soundsdk.HybridENWUtils;
import com.sellara.master.modules.AndroidBeaconMapInterface;
import com.sellara.master.photoframe.PhotoFrameActivity;
import com.sellara.master.photoframe.PhotoFrameConst;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, as Android starts it: the launcher activity against the stand-in server. Run
 * alone (README), it prints what the started screen shows and what it set going.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentsTest {
    /**
     * One server serves every test in the class: it starts before the first test and stops after
     * the last.
     */
    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Test
    public void launcherShowsHomeRunsDetectionReloadsAndStartsBeacons() throws Exception {
        // A zero-length tone means every microphone read returns no samples, so detection runs
        // with nothing to decode, while the read counter still counts each poll.
        TestSupport.feedTone(0, 0);
        // Building from the package manager's launch intent, not from Contents.class, is what
        // checks that Contents is the launcher activity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<Contents> controller = Robolectric.buildActivity(Contents.class, launch).setup();
        Contents contents = controller.get();
        WebView webView = contents.findViewById(R.id.webViewContents);
        System.out.println("Contents shows: " + shadowOf(webView).getLastLoadedUrl());
        assertEquals(Constants.HOME_URL(), shadowOf(webView).getLastLoadedUrl());

        // Reads are counted even when they return no samples, so a count above zero shows the
        // recording loop is polling. idleUntil gives up after about ten seconds.
        assertTrue("sound detection listens", TestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestSupport.reads.get() > 0;
            }
        }));
        System.out.println("Sound detection: recording, " + TestSupport.reads.get() + " microphone reads so far");

        String stage = Constants.HOME_URL() + "/pages/stage.html";
        // The update arrives as a broadcast carrying "key.url"; idleMainLooper delivers it to the
        // receiver before the reload is checked.
        contents.sendBroadcast(new Intent(HybridENWUtils.ACTION_CONTENT_UPDATE).putExtra("key.url", stage));
        ShadowLooper.idleMainLooper();
        assertEquals(stage, shadowOf(webView).getLastLoadedUrl());

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is enabled before the page asks for beacons, and one beacons call is
        // expected to register exactly one scan callback.
        shadowOf(adapter).setEnabled(true);
        // Calling the registered JavaScript interface object directly acts as a script in the page
        // would.
        AndroidBeaconMapInterface page = (AndroidBeaconMapInterface) shadowOf(webView)
                .getJavascriptInterface(Contents.JS_INTERFACE_NAME);
        page.beacons("B9407F30-F5F8-466E-AFF9-25556B57FE6D");
        assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().size());
        System.out.println("Beacon detection: scanning for region B9407F30-F5F8-466E-AFF9-25556B57FE6D");

        // Running the whole teardown must leave no scan callbacks, so the scan started from the
        // page ends with the activity.
        controller.pause().stop().destroy();
        assertEquals(0, shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().size());
    }

    @Test
    public void startedWithUrlLoadsIt() {
        TestSupport.feedTone(0, 0);
        String url = Constants.HOME_URL() + "/pages/stage.html";
        // An explicit intent with "key.url" makes Contents load that address instead of the home
        // page.
        ActivityController<Contents> controller = Robolectric.buildActivity(Contents.class,
                new Intent(RuntimeEnvironment.getApplication(), Contents.class).putExtra("key.url", url)).setup();
        WebView webView = controller.get().findViewById(R.id.webViewContents);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        controller.destroy();
    }

    @Test
    public void photoFrameLinksOpenTheCameraScreenOtherPagesLoad() {
        TestSupport.feedTone(0, 0);
        ActivityController<Contents> controller = Robolectric.buildActivity(Contents.class).setup();
        WebView webView = controller.get().findViewById(R.id.webViewContents);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Each photo-frame version is overridden (true) and starts PhotoFrameActivity with a
        // "version" extra. getNextStartedActivity consumes the intent, so each pass checks only
        // its own start.
        for (int version : new int[]{PhotoFrameConst.VERSION_NEW, PhotoFrameConst.VERSION_OLD}) {
            assertTrue(client.shouldOverrideUrlLoading(webView,
                    PhotoFrameConst.PhotoframeUrl(Constants.HOME_URL(), version)));
            Intent started = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(PhotoFrameActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(version, started.getIntExtra("version", 0));
        }
        // An ordinary page returns false, so the WebView loads it itself and nothing is started.
        assertFalse(client.shouldOverrideUrlLoading(webView, Constants.HOME_URL() + "/pages/stage.html"));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        controller.destroy();
    }
}
