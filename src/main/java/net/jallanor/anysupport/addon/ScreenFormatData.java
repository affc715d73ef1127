package net.jallanor.anysupport.addon;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Screen format handed to the addon service through IAddon.init, so it crosses the binder as a
 * Parcelable. The callers set no field of it.
 */
public class ScreenFormatData implements Parcelable {

    public ScreenFormatData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<ScreenFormatData> CREATOR = new Parcelable.Creator<ScreenFormatData>() {
        @Override
        public ScreenFormatData createFromParcel(Parcel source) {
            return new ScreenFormatData();
        }

        @Override
        public ScreenFormatData[] newArray(int size) {
            return new ScreenFormatData[size];
        }
    };
}
