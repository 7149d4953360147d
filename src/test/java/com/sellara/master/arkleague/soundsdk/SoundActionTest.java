/*
 * Runs HybridENWUtils against the sound list served by the local HTTP server and checks what each
 * decoded sound triggers. What it does depends on which activity is in front: broadcasts when
 * Hanabi or Contents is in front, and confirmation dialogs on other screens, which start an
 * activity when confirmed. It also covers repeat cooldowns, once-only sounds, switching the torch,
 * and parsing the sound list. loadedUtils waits for the server list before any test decodes, and
 * sound histories are read through static methods on HybridENWUtils.
 */
package com.sellara.master.arkleague.soundsdk;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.widget.TextView;

import com.sellara.master.Constants;
import com.sellara.master.Contents;
import com.sellara.master.R;
import com.sellara.master.TestSupport;
import com.sellara.master.arkleague.FixedPageActivity;
import com.sellara.master.arkleague.HanabiWebViewActivity;
import com.sellara.master.arkleague.model.FetchSoundData;
import com.sellara.master.arkleague.model.SoundEntity;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SoundActionTest {
    /**
     * One server serves every test in the class; TestSupport points the app's home and API URLs at
     * it.
     */
    private static HttpServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /** A HybridENWUtils whose sound list came from the server (sound 40 marks it loaded). */
    private HybridENWUtils loadedUtils(Context context) throws Exception {
        final HybridENWUtils utils = new HybridENWUtils(context);
        utils.reloadSoundData();
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // 40 is decoded on every poll because the loop does not end until
                // checkShowPopup(40) reports it in the history. That shows the list has loaded, so
                // a 40 decoded before then is tried again.
                utils.didDecoded(40, 0);
                return HybridENWUtils.checkShowPopup(40);
            }
        }));
        return utils;
    }

    private int broadcasts(String action) {
        int count = 0;
        // Counts every broadcast the application has sent during this test that carries the given
        // action.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void detectedToneShowsPopupAndConfirmOpensHanabiScreen() throws Exception {
        // Four 4800-sample chunks of the 1000 Hz tone go through the real microphone path with
        // Contents in front. The dialog appears with no direct didDecoded call, so detection,
        // lookup and popup all run.
        TestSupport.feedTone(1000, 4 * 4800);
        ActivityController<Contents> controller = Robolectric.buildActivity(Contents.class).setup();
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        }));
        Dialog popup = ShadowDialog.getLatestDialog();
        // The title and confirm label come from sound 10's data. Confirming starts
        // HanabiWebViewActivity with that sound entity as the extra.
        assertEquals("Fireworks", text(popup, R.id.txt_custom_dialog_title));
        assertEquals("Show", text(popup, R.id.btn_action_confirm));
        popup.findViewById(R.id.btn_action_confirm).performClick();
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(HanabiWebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(10, ((SoundEntity) started.getSerializableExtra(HybridENWUtils.SOUND_ITEM_EXTRA)).getSoundId());
        controller.destroy();
    }

    @Test
    public void repeatsActOnlyWithRepeatFlagAfterTheFrontScreensCooldown() throws Exception {
        Activity hanabi = Robolectric.setupActivity(HanabiWebViewActivity.class);
        HybridENWUtils utils = loadedUtils(hanabi);

        // With Hanabi in front, sound 10 becomes an ACTION_HANABI_UPDATE broadcast. An immediate
        // repeat is ignored, and one after 1100 ms is acted on again.
        utils.didDecoded(10, 0);
        assertEquals(1, broadcasts(HybridENWUtils.ACTION_HANABI_UPDATE));
        utils.didDecoded(10, 0);
        assertEquals(1, broadcasts(HybridENWUtils.ACTION_HANABI_UPDATE));
        Thread.sleep(1100);
        utils.didDecoded(10, 0);
        assertEquals(2, broadcasts(HybridENWUtils.ACTION_HANABI_UPDATE));

        // another screen in front: sound 10 waits 30 seconds
        Robolectric.setupActivity(FixedPageActivity.class);
        utils.didDecoded(10, 0);
        assertNull(ShadowDialog.getLatestDialog());

        // repeat_flag "0": only once
        utils.didDecoded(20, 0);
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        first.dismiss();
        // A second 20, an unknown 99 and a negative -1 all leave the count of shown dialogs at
        // one.
        utils.didDecoded(20, 0);
        utils.didDecoded(99, 0);
        utils.didDecoded(-1, 0);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(HybridENWUtils.checkShowPopup(20));

        // clearHistoryDetect empties the history that checkShowPopup reads, yet decoding 20 again
        // still shows no second dialog.
        utils.clearHistoryDetect();
        assertFalse(HybridENWUtils.checkShowPopup(20));
        utils.didDecoded(20, 0);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        SoundEntity stamp = new SoundEntity();
        stamp.setSoundId(77);
        // addStampShowHistory records an entity's ID directly, so 77 is in the history without
        // ever being decoded.
        HybridENWUtils.addStampShowHistory(stamp);
        assertTrue(HybridENWUtils.checkShowPopup(77));
        // getDateDiff truncates: 59999 ms gives 59 seconds, not 60.
        assertEquals(59, HybridENWUtils.getDateDiff(new Date(0), new Date(59999), TimeUnit.SECONDS));
    }

    @Test
    public void backToTopClosesOnlyTheHanabiScreen() throws Exception {
        Activity hanabi = Robolectric.setupActivity(HanabiWebViewActivity.class);
        loadedUtils(hanabi);
        // The sound 40 that loadedUtils decodes is expected to finish the Hanabi screen.
        assertTrue(hanabi.isFinishing());
    }

    @Test
    @Config(qualifiers = "ja")
    public void contentSoundUpdatesContentsInFrontOrAsksInJapanese() throws Exception {
        TestSupport.feedTone(0, 0);
        ActivityController<Contents> controller = Robolectric.buildActivity(Contents.class).setup();
        // With Contents in front, sound 20 opens no dialog. The last broadcast is a content update
        // carrying the stage page URL.
        loadedUtils(controller.get()).didDecoded(20, 0);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent update = sent.get(sent.size() - 1);
        assertEquals(HybridENWUtils.ACTION_CONTENT_UPDATE, update.getAction());
        assertEquals(Constants.HOME_URL() + "/pages/stage.html", update.getStringExtra("key.url"));
        controller.destroy();

        Activity page = Robolectric.setupActivity(FixedPageActivity.class);
        // On another screen the same sound asks first. Confirming starts Contents with that URL as
        // "key.url".
        loadedUtils(page).didDecoded(20, 0);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("ステージ", text(popup, R.id.txt_custom_dialog_title));
        assertEquals("キャンセル", text(popup, R.id.btn_action_cancel));
        popup.findViewById(R.id.btn_action_confirm).performClick();
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(Contents.class.getName(), started.getComponent().getClassName());
        assertEquals(Constants.HOME_URL() + "/pages/stage.html", started.getStringExtra("key.url"));
    }

    @Test
    public void torchTurnsOnAndOffOnlyWithAFlash() throws Exception {
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // Camera "0" is added while the package manager does not yet report FEATURE_CAMERA_FLASH.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        Activity page = Robolectric.setupActivity(FixedPageActivity.class);
        HybridENWUtils utils = loadedUtils(page);
        // Without the flash feature, sound 30 must leave the torch untouched, which the shadow
        // shows by throwing on the read.
        utils.didDecoded(30, 0);
        try {
            shadowOf(cameras).getTorchMode("0");
            fail("the torch was set on a device without a flash");
        } catch (NullPointerException neverSet) {
            // the shadow has no torch mode for a camera that was never set
        }

        // Once the flash feature is reported, sound 30 turns the torch on and sound 31 turns it
        // off.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        utils.didDecoded(30, 0);
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        utils.didDecoded(31, 0);
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void soundListParsingRejectsMalformedDataAndReadsTheAsset() {
        FetchSoundData fetch = new FetchSoundData();
        // Truncated JSON and a non-numeric font_size_android both give null instead of a partial
        // list.
        assertNull(fetch.getSoundData("[{\"sound_id\": 1"));
        assertNull(fetch.getSoundData("[{\"sound_id\": 1, \"font_size_android\": \"big\"}]"));
        List<SoundEntity> sounds = fetch.getSoundData(fetch.loadJSONFromAsset(app));
        // The bundled asset holds five sounds, and the first has a Japanese dialog title.
        assertEquals(5, sounds.size());
        assertEquals("花火", sounds.get(0).getDialogTitle().getJp());
    }
}
