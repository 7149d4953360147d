package com.sellara.master.photoframe;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * The camera hands the picture callback the JPEG a test chose (Robolectric's gives no bytes).
 * Set for every test in robolectric.properties, so that all share one sandbox.
 */
@Implements(Camera.class)
public class JpegCameraShadow extends ShadowCamera {
    public static byte[] jpeg = new byte[0];

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
        jpegCallback.onPictureTaken(jpeg, null);
    }
}
