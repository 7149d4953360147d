/*
 * A Parcelable callback whose onCall does nothing unless a subclass overrides it. Parceling writes
 * and reads no state, and the creator always rebuilds the base class, so an unparceled handler has
 * the no-op onCall.
 */
package com.sellara.master.Support;

import android.os.Parcel;
import android.os.Parcelable;

public class ObjectCallHandler<T> implements Parcelable {
    public ObjectCallHandler() {
    }

    public void onCall(T obj) {
    }

    protected ObjectCallHandler(Parcel in) {
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<ObjectCallHandler> CREATOR = new Parcelable.Creator<ObjectCallHandler>() {
        public ObjectCallHandler createFromParcel(Parcel source) {
            // The parcel is ignored because writeToParcel stored nothing.
            return new ObjectCallHandler(source);
        }

        public ObjectCallHandler[] newArray(int size) {
            return new ObjectCallHandler[size];
        }
    };
}
