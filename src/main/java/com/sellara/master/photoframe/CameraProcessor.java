/*
 * set stores the preview surface and starts the preview, opening the camera on first use.
 * startCameraPreview sets the display orientation and flash, then starts the preview. release
 * stops the preview and frees the camera, and changeCamera releases it and reopens the next ID.
 * The computed display orientation is written into mImageParameters, which is shared with whoever
 * holds that object.
 */
package com.sellara.master.photoframe;

import android.app.Activity;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;

import com.sellara.master.Support.ObjectCallHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Drives the camera (android.hardware.Camera) for the photo-frame screen: preview on a surface,
 * switching cameras and taking a JPEG that is saved to a file.
 */
@SuppressWarnings("deprecation")
public class CameraProcessor {
    private static final String TAG = "CameraProcessor";

    public int mCameraID;
    /**
     * Applied only when the camera lists it among its supported flash modes; otherwise the camera
     * keeps its own mode.
     */
    public String mFlashMode;
    public ImageParameters mImageParameters;

    private Activity activity;
    private Camera mCamera;
    private PhotoFrameSurfacePreview mPreview;

    public CameraProcessor(Activity activity) {
        this(activity, Camera.CameraInfo.CAMERA_FACING_BACK, Camera.Parameters.FLASH_MODE_AUTO, new ImageParameters());
    }

    public CameraProcessor(Activity activity, int cameraID, String flashMode, ImageParameters imageParameters) {
        this.activity = activity;
        this.mCameraID = cameraID;
        this.mFlashMode = flashMode;
        this.mImageParameters = imageParameters;
    }

    /**
     * The surface is ready: the preview starts on it.
     */
    public void set(PhotoFrameSurfacePreview preview) {
        mPreview = preview;
        startCameraPreview();
    }

    public void startCameraPreview() {
        // Without a surface there is nothing to draw the preview on, so the call does nothing
        // until set has run.
        if (mPreview == null) {
            return;
        }
        try {
            // The camera is opened once and reused when the preview restarts; only release clears
            // it.
            if (mCamera == null) {
                mCamera = Camera.open(mCameraID);
            }
            // Orientation is recomputed on each start, so a rotated screen or a switched camera
            // gets the value that fits it.
            mImageParameters.mDisplayOrientation = displayOrientation();
            mCamera.setDisplayOrientation(mImageParameters.mDisplayOrientation);
            Camera.Parameters parameters = mCamera.getParameters();
            List<String> flashModes = parameters.getSupportedFlashModes();
            // getSupportedFlashModes returns null on a camera without flash, so a mode is set only
            // when the camera reports it.
            if (flashModes != null && flashModes.contains(mFlashMode)) {
                parameters.setFlashMode(mFlashMode);
                mCamera.setParameters(parameters);
            }
            mCamera.setPreviewDisplay(mPreview.getHolder());
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "preview failed", e);
        }
    }

    public void stopCameraPreview() {
        // The camera stays open here, so startCameraPreview can resume the preview without
        // reopening it.
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    public void release() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            // Nulling the field makes the next startCameraPreview open a camera again by
            // mCameraID.
            mCamera = null;
        }
    }

    /**
     * Moves to the next camera (back and front on a phone) and restarts the preview on it.
     */
    public void changeCamera() {
        int count = Camera.getNumberOfCameras();
        // With one camera there is nothing to switch to, so the current preview keeps running.
        if (count < 2) {
            return;
        }
        // The current camera is released before the next one is opened.
        release();
        // IDs cycle: with two cameras, 0 goes to 1 and 1 goes back to 0.
        mCameraID = (mCameraID + 1) % count;
        startCameraPreview();
    }

    /**
     * Takes a picture, saves the JPEG in the app's cache folder and hands its path to the handler.
     */
    public void takePicture(final ObjectCallHandler<String> handler) {
        if (mCamera == null) {
            return;
        }
        // Only the JPEG callback is given, with no shutter or raw callback. After the picture the
        // preview stays stopped until startCameraPreview runs again.
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // The timestamp in the name gives each shot its own file in the cache directory.
                File file = new File(activity.getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    out.write(data);
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "saving the picture failed", e);
                    // If the write fails, the handler is never called.
                    return;
                }
                handler.onCall(file.getAbsolutePath());
            }
        });
    }

    private int displayOrientation() {
        int degrees = 0;
        // Screen rotation in degrees; ROTATION_0 keeps 0.
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraID, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front cameras are mirrored, so the sum is taken and inverted: sensor 270 at rotation
            // 90 gives (360 - 0) % 360 = 0, and at rotation 0 gives 90.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // For a back camera the screen rotation is subtracted from the sensor angle: sensor 90
        // gives 90 at rotation 0 and 0 at rotation 90.
        return (info.orientation - degrees + 360) % 360;
    }
}
