/*
 * Fetches a JSON list of sound entries from the home URL, builds a HybridENW detector from each
 * entry's API key, and receives decoded codes through the HybridENWListener callbacks. Each code
 * is matched by sound id to an entry, and the entry's type decides the action: a broadcast or
 * popup that leads to HanabiWebViewActivity or Contents, switching the torch, or closing the web
 * view. A static history of detected entries, shared with the static helpers at the end, limits
 * repeats: a new id acts at once, while a known id acts again only when its repeat flag is "1" and
 * enough seconds have passed. setUpENW must succeed first, because start and stop do nothing until
 * a detector exists.
 */
package com.sellara.master.arkleague.soundsdk;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.util.Log;

import com.rentetix.enwkit.core.ENWDecodeState;
import com.sellara.master.Constants;
import com.sellara.master.Contents;
import com.sellara.master.R;
import com.sellara.master.arkleague.HanabiWebViewActivity;
import com.sellara.master.arkleague.model.FetchSoundData;
import com.sellara.master.arkleague.model.SoundEntity;
import com.sellara.master.arkleague.utils.CustomPopupUtils;
import com.sellara.master.arkleague.utils.HttpGetRequest;
import com.sellara.master.arkleague.utils.OnTaskCompleted;
import com.sellara.master.modules.AppLanguage.AppLanguage;
import com.sellara.master.modules.BeaconService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HybridENWUtils implements HybridENWListener {
    public static final String ARK_STAMP_QRCODE_EXTRA = "ARK_STAMP_QRCODE_EXTRA";
    public static final String ACTION_CONTENT_UPDATE = "ACTION_CONTENT_UPDATE";
    public static final String ACTION_HANABI_UPDATE = "ACTION_HANABI_UPDATE";
    public static final String SOUND_ITEM_EXTRA = "SOUND_ITEM";
    public static final String LIST_ITEM_EXTRA = "LIST_ITEM";
    private Context mContext;
    /**
     * Replaced as a whole each time the sound JSON is parsed, so lookups always use the latest
     * successful fetch.
     */
    private ArrayList<SoundEntity> arraySoundData;
    /**
     * Static, so every instance and the static helpers share one history, and each new instance
     * resets it to empty.
     */
    private static List<SoundEntity> arrSoundDetected;
    /**
     * Stays null until runDetect runs after a successful fetch in setUpENW.
     */
    private HybridENW enw;
    private boolean isSupportFlash;
    /**
     * Used, together with fparams, only on devices below Android M, where the torch is driven
     * through the old Camera API.
     */
    private Camera mcamera;
    private Camera.Parameters fparams;

    public HybridENWUtils(Context mContext) {
        this.mContext = mContext;
        arraySoundData = new ArrayList<>();
        arrSoundDetected = new ArrayList<>();
    }

    /**
     * Refreshes only the entry list; the detector keeps the API keys it was built with, so new
     * keys take effect only through setUpENW.
     */
    public void reloadSoundData() {
        HttpGetRequest getRequest = new HttpGetRequest(new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String result) {
                if (result != null) {
                    Log.d("getSoundData", result);
                    arraySoundData = new FetchSoundData().getSoundData(result);
                }
            }
        });
        getRequest.execute(Constants.HOME_URL() + "/common/json/sample/sound_data.json");
    }

    public void setUpENW() {
        // With detection switched off nothing is fetched and enw stays null, so startDetectSound
        // and stopDetectSound become no-ops.
        if (Constants.USE_DETECT_SOUND) {
            HttpGetRequest getRequest = new HttpGetRequest(new OnTaskCompleted() {
                @Override
                public void onTaskCompleted(String result) {
                    if (result != null) {
                        Log.d("getSoundData", result);
                        arraySoundData = new FetchSoundData().getSoundData(result);
                        // Started only once the entry list is filled, so any decoded code can be
                        // matched against it.
                        runDetect();
                    }
                }
            });
            getRequest.execute(Constants.HOME_URL() + "/common/json/sample/sound_data.json");
        }
    }

    private void runDetect() {
        // Keys are collected in list order, one per entry, so entries sharing a key add it twice.
        List<String> apiKey = new ArrayList<>();
        for (SoundEntity entity : arraySoundData) {
            apiKey.add(entity.getApiKey());
        }
        enw = new HybridENW(this, apiKey);
        enw.start();
        Log.d("HybridENWUtils", "Start");
    }

    public void stopDetectSound() {
        if (enw != null) {
            enw.stop();
            Log.d("HybridENWUtils", "stopDetectSound");
        }
    }

    public void startDetectSound() {
        // The recording check prevents a second start on a detector that is already listening.
        if (enw != null && !enw.nowRecording()) {
            enw.start();
            Log.d("HybridENWUtils", "startDetectSound");
        }
    }

    /**
     * Detection keeps running, but with the entry list empty every decoded code fails the lookup
     * until the list is fetched again.
     */
    public void clearHistoryDetect() {
        arrSoundDetected.clear();
        arraySoundData.clear();
        Log.d("HybridENWUtils", "Clear");
    }

    /**
     * Finds the first entry whose id equals the decoded code, then consults the history to decide
     * whether to act; codes with no entry are dropped silently.
     */
    private void findSoundData(long soundId) {
        Log.d("HybridENWUtils", "findSoundData");
        SoundEntity result = null;
        for (SoundEntity currentData : arraySoundData) {
            if (currentData.getSoundId() == soundId) {
                result = currentData;
                break;
            }
        }
        if (result != null) {
            boolean isDupValue = false;
            for (SoundEntity detectedItem : arrSoundDetected) {
                // History entries are matched by id rather than by object, so they still match
                // after reloadSoundData replaces the entry list with new objects.
                if (detectedItem.getSoundId() == result.getSoundId()) {
                    isDupValue = true;
                    // Without repeat flag "1" a sound acts only once until the history is cleared.
                    if (result.getRepeatFlag().equals("1")) {
                        // Example: with a limit of 10 and a last showing 7 seconds ago nothing
                        // happens; the stored time moves only when the popup is shown, so the
                        // limit counts from the last action, not the last detection.
                        long timeDiff = getDateDiff(new Date(detectedItem.getTimeDetected()), new Date(), TimeUnit.SECONDS);
                        Log.d("Compare Time", timeDiff + "");
                        // The web view screen uses its own limit, so the same sound can repeat at
                        // a different rate there than on other screens.
                        if (BeaconService.getTopActivity() instanceof HanabiWebViewActivity) {
                            if (timeDiff >= result.getTimeLimitColorScreen()) {
                                detectedItem.setTimeDetected(new Date().getTime());
                                showPopupEvent(result);
                            }
                        } else {
                            if (timeDiff >= result.getTimeLimitOtherScreen()) {
                                detectedItem.setTimeDetected(new Date().getTime());
                                showPopupEvent(result);
                            }
                        }
                    }
                    break;
                }
            }
            // First detection of this id: stamp it, record it and act at once.
            if (!isDupValue) {
                result.setTimeDetected(new Date().getTime());
                arrSoundDetected.add(result);
                showPopupEvent(result);
            }
        }
    }

    /**
     * The result is negative when date2 is earlier; converting to a coarser unit truncates, so
     * 2,500 ms in SECONDS gives 2.
     */
    public static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
        long diffInMillisecond = date2.getTime() - date1.getTime();
        return timeUnit.convert(diffInMillisecond, TimeUnit.MILLISECONDS);
    }

    @Override
    public void initializeFailed() {
        Log.d("HybridENWUtils", "Audio init failed.");
    }

    @Override
    public void didDecoded(long code, int decoderId) {
        // The not-detected state is filtered out; any other value is treated as a sound id.
        if (code != ENWDecodeState.ENW_DECODE_STATE_NOT_DETECT) {
            Log.d("HybridENWUtils Value", code + "");
            findSoundData(code);
        }
    }

    /**
     * Every branch acts on BeaconService's top activity, so a broadcast or popup reaches whichever
     * screen is in front.
     */
    private void showPopupEvent(final SoundEntity sound) {
        int type;
        // Maps the type string to a case number; an unknown type gives -1, which no case below
        // matches, so nothing happens.
        switch (sound.getType()) {
            case "show_hmlt_page_in_app":
                type = 0;
                break;
            case "show_popup_with_eventos_content":
                type = 1;
                break;
            case "device_torch_turn_on":
                type = 2;
                break;
            case "device_torch_turn_off":
                type = 3;
                break;
            case "back_to_top_screen":
                type = 4;
                break;
            default:
                type = -1;
                break;
        }
        switch (type) {
            case 0:
                Log.d("HybridENWUtils", sound.getType());
                // When the web view is already in front, the entry is sent to it by broadcast
                // instead of opening a second one.
                if (BeaconService.getTopActivity() instanceof HanabiWebViewActivity) {
                    Intent intent = new Intent();
                    intent.putExtra(SOUND_ITEM_EXTRA, sound);
                    intent.setAction(ACTION_HANABI_UPDATE);
                    BeaconService.getTopActivity().sendBroadcast(intent);
                } else {
                    // Title, message and button labels follow the app language, with English used
                    // whenever isJapanese is false.
                    new CustomPopupUtils.Builder(BeaconService.getTopActivity())
                            .setTitle(AppLanguage.isJapanese(mContext) ? sound.getDialogTitle().getJp() : sound.getDialogTitle().getEn())
                            .setmContent(AppLanguage.isJapanese(mContext) ? sound.getDialogMessage().getJp() : sound.getDialogMessage().getEn())
                            .setLabelCancel(AppLanguage.isJapanese(mContext) ? mContext.getString(R.string.label_action_cancel_popup_arkleague): mContext.getString(R.string.label_action_cancel_popup_arkleague_en))
                            .setLabelConfirm(AppLanguage.isJapanese(mContext) ? mContext.getString(R.string.label_action_confirm_popup_arkleague): mContext.getString(R.string.label_action_confirm_popup_arkleague_en))
                            .setDialogClickListener(new CustomPopupUtils.OnDialogClickListener() {
                                @Override
                                public void onAction(Dialog dialog) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(mContext, HanabiWebViewActivity.class);
                                    intent.putExtra(SOUND_ITEM_EXTRA, sound);
                                    mContext.startActivity(intent);
                                }
                            }).show();
                }
                break;
            case 1:
                // When Contents is already in front, the broadcast carries the URL built from the
                // home URL and the entry's path, so it can load the page itself.
                if (BeaconService.getTopActivity() instanceof Contents) {
                    Intent intent = new Intent();
                    intent.putExtra("key.url", Constants.HOME_URL() + "/" + sound.getEventosContentPath());
                    intent.putExtra("internal", true);
                    intent.setAction(ACTION_CONTENT_UPDATE);
                    BeaconService.getTopActivity().sendBroadcast(intent);
                } else {
                    new CustomPopupUtils.Builder(BeaconService.getTopActivity())
                            .setTitle(AppLanguage.isJapanese(mContext) ? sound.getDialogTitle().getJp() : sound.getDialogTitle().getEn())
                            .setmContent(AppLanguage.isJapanese(mContext) ? sound.getDialogMessage().getJp() : sound.getDialogMessage().getEn())
                            .setLabelCancel(AppLanguage.isJapanese(mContext) ? mContext.getString(R.string.label_action_cancel_popup_arkleague): mContext.getString(R.string.label_action_cancel_popup_arkleague_en))
                            .setLabelConfirm(AppLanguage.isJapanese(mContext) ? mContext.getString(R.string.label_action_confirm_popup_arkleague): mContext.getString(R.string.label_action_confirm_popup_arkleague_en))
                            .setDialogClickListener(new CustomPopupUtils.OnDialogClickListener() {
                                @Override
                                public void onAction(Dialog dialog) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(mContext, Contents.class);
                                    intent.putExtra("key.url", Constants.HOME_URL() + "/" + sound.getEventosContentPath());
                                    intent.putExtra("internal", true);
                                    mContext.startActivity(intent);
                                }
                            }).show();
                }
                break;
            case 2:
                switchFlash(true);
                break;
            case 3:
                switchFlash(false);
                break;
            case 4:
                // Finishes only the web view; on any other screen this type does nothing.
                if (BeaconService.getTopActivity() instanceof HanabiWebViewActivity) {
                    BeaconService.getTopActivity().finish();
                }
                break;
        }
    }

    /**
     * Flash support is checked again on every call, and unsupported devices return without any
     * change.
     */
    private void switchFlash(boolean isTurnOn) {

        isSupportFlash = mContext.getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        if (!isSupportFlash) {
            // device doesn't support flash
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            CameraManager camManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
            try {
                // Uses the first camera id the system reports; access errors are only printed.
                camManager.setTorchMode(camManager.getCameraIdList()[0], isTurnOn);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        } else {
            // Opens the camera if none is held, so a turn-off request on a closed camera opens it
            // first and then releases it.
            getCamera();
            if (isTurnOn) {
                // Camera.open may have failed in getCamera, leaving mcamera null, in which case
                // the request is ignored.
                if (mcamera == null || fparams == null) {
                    return;
                }
                fparams = mcamera.getParameters();
                fparams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                mcamera.setParameters(fparams);
                // The preview is started with torch mode set, and the camera stays open until a
                // turn-off request.
                mcamera.startPreview();
            } else {
                if (mcamera == null || fparams == null) {
                    return;
                }
                fparams = mcamera.getParameters();
                fparams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mcamera.setParameters(fparams);
                mcamera.stopPreview();
                mcamera.release();
                // Clearing the field makes the next turn-on call reopen the camera through
                // getCamera.
                mcamera = null;
            }

        }

    }

    // Get the camera
    private void getCamera() {
        // The camera is opened when needed and kept while the torch is on. Camera.open throws
        // RuntimeException when it cannot connect, for example while another app holds it.
        if (mcamera == null) {
            try {
                mcamera = Camera.open();
                fparams = mcamera.getParameters();
            } catch (RuntimeException e) {
                Log.e("Camera Error. Failed ", e.getMessage());
            }
        }
    }

    /**
     * Marks an entity as already shown, so later detections of its id count as repeats; its
     * detection time is kept as given. Before any instance exists the history is null and the call
     * does nothing.
     */
    public static void addStampShowHistory(SoundEntity entity) {
        if (arrSoundDetected != null) {
            arrSoundDetected.add(entity);
        }
    }

    /**
     * Returns true when any history entry has this id; the scan continues after a match but the
     * answer stays the same.
     */
    public static boolean checkShowPopup(long soundId) {
        boolean result = false;
        if (arrSoundDetected != null) {
            for (SoundEntity entity : arrSoundDetected) {
                if (entity.getSoundId() == soundId) {
                    result = true;
                }
            }
        }
        return result;
    }
}
