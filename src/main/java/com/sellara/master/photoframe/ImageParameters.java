/*
 * Holds the camera display orientation as one int and carries it through a Parcel: writeToParcel
 * writes it, and CREATOR rebuilds the object through the Parcel constructor.
 */
package com.sellara.master.photoframe;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How the camera's picture is turned for the screen; kept across the screen's recreation.
 */
public class ImageParameters implements Parcelable {
    public int mDisplayOrientation;

    public ImageParameters() {
    }

    /**
     * Reads back in the order writeToParcel wrote, so any new field must go at the same position
     * in both methods.
     */
    protected ImageParameters(Parcel in) {
        mDisplayOrientation = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mDisplayOrientation);
    }

    /**
     * Android finds this static field by the name CREATOR to rebuild instances, so renaming it
     * breaks unparcelling.
     */
    public static final Parcelable.Creator<ImageParameters> CREATOR = new Parcelable.Creator<ImageParameters>() {
        public ImageParameters createFromParcel(Parcel source) {
            return new ImageParameters(source);
        }

        public ImageParameters[] newArray(int size) {
            return new ImageParameters[size];
        }
    };
}
