/*
 * A SurfaceView with no behaviour of its own, offering the constructor for code and the one layout
 * inflation calls with XML attributes.
 */
package com.sellara.master.photoframe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The surface the camera preview is drawn on.
 */
public class PhotoFrameSurfacePreview extends SurfaceView {

    public PhotoFrameSurfacePreview(Context context) {
        super(context);
    }

    public PhotoFrameSurfacePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
