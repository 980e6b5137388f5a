/*
 * Rebuilds a PreferenceBundle from a Parcel through its Parcel constructor, and makes empty
 * PreferenceBundle arrays of the requested size, for Android's unparcelling.
 */
package cn.jiguang.remote;

import android.os.Parcel;
import android.os.Parcelable;

final class PreferenceBundleCreator implements Parcelable.Creator<PreferenceBundle> {

    @Override
    public final PreferenceBundle createFromParcel(Parcel parcel) {
        return new PreferenceBundle(parcel);
    }

    @Override
    public final PreferenceBundle[] newArray(int size) {
        return new PreferenceBundle[size];
    }
}
