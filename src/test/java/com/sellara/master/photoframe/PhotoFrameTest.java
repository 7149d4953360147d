/*
 * Drives the photo-frame feature end to end under Robolectric with native graphics, so bitmaps are
 * really encoded, decoded and drawn, and are checked pixel by pixel. setUp writes a 50 px blue
 * star.png into the app's images folder and registers two back-facing cameras. The tests feed
 * frame lists through the frame2 preference and give the camera a chosen JPEG through
 * JpegCameraShadow. They then walk through the camera fragment, the review fragment, saving, the
 * share chooser and the recapture dialog. Asynchronous work is awaited by idling the main looper
 * in 10 ms steps for up to about three seconds.
 */
package com.sellara.master.photoframe;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.sellara.master.R;
import com.sellara.master.photoframe.model.FrameImageDTO;
import com.sellara.master.util.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoFrameTest {
    /**
     * One English frame whose message is "At the event", with a single star.png item that is half
     * the photo wide and sits at 0.25 and 0.1 of the photo's width; the Japanese list is empty.
     */
    private static final String FRAMES = "{\"en\": [{\"message\": \"At the event\", \"items\": "
            + "[{\"name\": \"star.png\", \"width\": 0.5, \"x\": 0.25, \"y\": 0.1}]}], \"ja\": []}";
    private final Application app = RuntimeEnvironment.getApplication();

    private static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Creates missing parent folders first and writes at quality 100, so the PNG files round-trip
     * the solid colour exactly.
     */
    private static File save(Bitmap bitmap, File file, Bitmap.CompressFormat format) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(format, 100, out);
        out.close();
        return file;
    }

    /**
     * The JSON-style names map as scale, x onto width_position and y onto height_position, so
     * arguments are given in the same order as a frame item's width, x and y.
     */
    private static FrameImageDTO overlay(String name, float scale, float x, float y) {
        FrameImageDTO dto = new FrameImageDTO();
        dto.setName(name);
        dto.setScale(scale);
        dto.setWidth_position(x);
        dto.setHeight_position(y);
        return dto;
    }

    /**
     * Gives null when the img_root image holds no drawable, which the failure cases rely on; it
     * assumes any drawable there is a BitmapDrawable.
     */
    private static Bitmap shown(PhotoFrameImageView view) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) view.findViewById(R.id.img_root)).getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    /**
     * The star is what every overlay named star.png loads. Two cameras are registered so that the
     * change-camera button has a second id, 1, to switch to.
     */
    @Before
    public void setUp() throws Exception {
        save(solid(50, 50, Color.BLUE), new File(app.getFilesDir(), "images/star.png"), Bitmap.CompressFormat.PNG);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, back);
    }

    @Test
    public void captureReviewSaveAndShare() throws Exception {
        app.getSharedPreferences(SPUtils.FILE_NAME, Context.MODE_PRIVATE).edit().putString("frame2", FRAMES).commit();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        solid(200, 100, Color.RED).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // JpegCameraShadow passes these bytes to the picture callback, so the captured photo is
        // this 200 x 100 red image.
        JpegCameraShadow.jpeg = jpeg.toByteArray();
        // Storage permission and a mounted external store are needed before Save and Share can
        // write into EventImage.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // The version extra 2 makes the activity show the V2 camera fragment, which is then found
        // by its tag.
        PhotoFrameActivity activity = Robolectric.buildActivity(PhotoFrameActivity.class,
                new Intent(app, PhotoFrameActivity.class).putExtra("version", 2)).setup().get();
        Fragment camera = activity.getSupportFragmentManager().findFragmentByTag(PhotoFrameV2Fragment.TAG);
        SurfaceView surface = camera.getView().findViewById(R.id.surfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // The fake holder never creates a surface on its own, so its callbacks are fired by hand
        // to open the camera; iterating over a copy keeps the loop unaffected if a callback
        // changes the registered list.
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        camera.getView().findViewById(R.id.btn_ChangeCamera).performClick();
        // Opening first takes camera 0; the change-camera button then reopens with camera 1.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        RecyclerView frames = camera.getView().findViewById(R.id.imageRecycler);
        assertEquals(1, frames.getAdapter().getItemCount());
        // Tapping the one frame in the chooser puts its overlay preview into img_Frame.
        frames.getChildAt(0).performClick();
        assertEquals(640, shown((PhotoFrameImageView) camera.getView().findViewById(R.id.img_Frame)).getWidth());

        camera.getView().findViewById(R.id.btn_Capture).performClick();
        // Runs the work that the capture posted to the main thread, which opens the review
        // fragment.
        ShadowLooper.idleMainLooper();
        Fragment review = activity.getSupportFragmentManager().findFragmentByTag(PhotoFrameV2ReviewFragment.TAG);
        Bitmap photo = shown((PhotoFrameImageView) review.getView().findViewById(R.id.imgView));
        assertEquals(200, photo.getWidth());
        // The star is scaled to half of the 200 px width, giving 100 x 100 px at x = 0.25 * 200 =
        // 50 and y = 0.1 * 200 = 20, so (75, 40) falls inside it.
        assertEquals(Color.BLUE, photo.getPixel(75, 40));

        review.getView().findViewById(R.id.btn_SaveNShare).performClick();
        File saved = new File(Environment.getExternalStorageDirectory(), "EventImage");
        // Saving finishes off the main thread; this polls until the share chooser, a support
        // AlertDialog, has become the latest dialog.
        for (int i = 0; i < 300 && ShadowDialog.getLatestDialog() instanceof AlertDialog == false; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, saved.listFiles().length);
        assertTrue(saved.listFiles()[0].getName().endsWith(".png"));
        AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picking the first share entry starts an intent that carries the send intent in
        // EXTRA_INTENT, as a chooser does.
        share.getListView().performItemClick(null, 0, 0);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        Intent send = sent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("At the event", send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(saved.listFiles()[0].getName()));
        // Android makes a file:// URI leaving the app fatal for targets of 24 and up, as here
        if (app.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N) {
            StrictMode.enableDeathOnFileUriExposure();
        }
        sent.prepareToLeaveProcess(app);

        // a file where the EventImage folder goes makes the next save fail
        saved.listFiles()[0].delete();
        // Both the saved PNG and the folder are removed first, because a folder that still has a
        // file in it cannot be deleted.
        saved.delete();
        saved.createNewFile();
        review.getView().findViewById(R.id.btn_SaveNShare).performClick();
        // Even when the save fails, the progress dialog must be closed.
        assertProgressCloses();

        review.getView().findViewById(R.id.btn_ReCapture).performClick();
        // The recapture confirmation is a framework AlertDialog rather than a support one; its
        // positive button pops the review fragment off the stack.
        android.app.AlertDialog again = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(PhotoFrameV2ReviewFragment.TAG));
    }

    @Test
    public void overlaysArePlacedAndScaledByThePhotosWidthAndMissingOnesSkipped() throws Exception {
        File photo = save(solid(200, 100, Color.RED), new File(app.getCacheDir(), "photo.png"), Bitmap.CompressFormat.PNG);
        PhotoFrameImageView view = new PhotoFrameImageView(app, null);
        view.setImageFrame(photo.getPath(), new ArrayList<FrameImageDTO>(Arrays.asList(
                overlay("missing.png", 1f, 0f, 0f), overlay("star.png", 0.5f, 0.25f, 0.1f))));
        Bitmap framed = shown(view);
        // 50 px scaled to half of 200: 100 x 100 at (50, 20)
        assertEquals(Color.RED, framed.getPixel(45, 50));
        assertEquals(Color.BLUE, framed.getPixel(55, 25));
        assertEquals(Color.BLUE, framed.getPixel(145, 99));
        assertEquals(Color.RED, framed.getPixel(155, 50));
        assertEquals(Color.RED, framed.getPixel(100, 15));

        File corrupt = new File(app.getCacheDir(), "corrupt.png");
        Files.write(corrupt.toPath(), "not a photo".getBytes());
        PhotoFrameImageView broken = new PhotoFrameImageView(app, null);
        broken.setImageFrame(corrupt.getPath(), new ArrayList<FrameImageDTO>(Arrays.asList(overlay("star.png", 0.5f, 0f, 0f))));
        // If the photo itself cannot be decoded, no bitmap is shown at all, even though its
        // overlay exists.
        assertNull(shown(broken));

        PhotoFrameImageView chooser = new PhotoFrameImageView(app, null);
        chooser.setNonRootImageFrame(new ArrayList<FrameImageDTO>(Arrays.asList(overlay("missing.png", 1f, 0f, 0f))));
        // setNonRootImageFrame draws only overlays, so a list with only a missing file leaves the
        // view empty.
        assertNull(shown(chooser));
    }

    @Test
    public void reviewWithoutFramesOpensAndSavesNothing() throws Exception {
        // An empty frame list, so the review is opened with frame index 0 even though no frame
        // exists.
        app.getSharedPreferences(SPUtils.FILE_NAME, Context.MODE_PRIVATE).edit().putString("frame2", "{\"en\": [], \"ja\": []}").commit();
        File photo = save(solid(200, 100, Color.RED), new File(app.getCacheDir(), "photo.png"), Bitmap.CompressFormat.PNG);
        PhotoFrameActivity activity = Robolectric.buildActivity(PhotoFrameActivity.class,
                new Intent(app, PhotoFrameActivity.class).putExtra("version", 2)).setup().get();
        // The review fragment is put in place directly with the saved photo, without going through
        // the camera first.
        activity.replaceFragment(PhotoFrameV2ReviewFragment.newInstance(photo.getPath(), 0), PhotoFrameV2ReviewFragment.TAG);
        ShadowLooper.idleMainLooper();
        Fragment review = activity.getSupportFragmentManager().findFragmentByTag(PhotoFrameV2ReviewFragment.TAG);
        review.getView().findViewById(R.id.btn_SaveNShare).performClick();
        assertProgressCloses();
    }

    /**
     * Takes the latest dialog as the progress dialog and polls for up to 300 steps of 10 ms until
     * it is gone.
     */
    private static void assertProgressCloses() throws InterruptedException {
        Dialog progress = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 300 && progress.isShowing(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(progress.isShowing());
    }

    @Test
    public void versionOneCaptureWithoutStoragePermissionIsDenied() {
        PhotoFrameActivity activity = Robolectric.buildActivity(PhotoFrameActivity.class,
                new Intent(app, PhotoFrameActivity.class).putExtra("version", 1)).setup().get();
        Fragment camera = activity.getSupportFragmentManager().findFragmentByTag(PhotoFrameV1Fragment.TAG);
        assertTrue(camera instanceof PhotoFrameV1Fragment);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) camera.getView().findViewById(R.id.surfaceView)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        camera.getView().findViewById(R.id.btn_Capture).performClick();
        // Robolectric does not answer permission requests itself, so the denial is delivered by
        // hand with request code 2.
        camera.onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        // A denied capture shows a toast and never opens the review.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(PhotoFrameV2ReviewFragment.TAG));

        // PhotoframeUrl appends photoframes/starting for version 1 and new_photoframes/starting
        // for version 2 to the given base.
        assertEquals("https://x/photoframes/starting", PhotoFrameConst.PhotoframeUrl("https://x", 1));
        assertEquals("https://x/new_photoframes/starting", PhotoFrameConst.PhotoframeUrl("https://x", 2));
    }
}
