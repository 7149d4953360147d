package com.sellara.master.photoframe;

/**
 * The camera screen for version 1 frames: the same screen as version 2.
 */
public class PhotoFrameV1Fragment extends PhotoFrameV2Fragment {

    public static final String TAG = PhotoFrameV1Fragment.class.getSimpleName();

    public static PhotoFrameV1Fragment newInstance() {
        return new PhotoFrameV1Fragment();
    }
}
