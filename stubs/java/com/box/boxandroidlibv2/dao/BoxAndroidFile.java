// Stand-in for the Box SDK v2 (box-android-sdk-v2): a file that can be put into an Intent.
package com.box.boxandroidlibv2.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.box.boxjavalibv2.dao.BoxFile;

public class BoxAndroidFile extends BoxFile implements Parcelable {
    public BoxAndroidFile(String id, String name, Double size) {
        super(id, name, size);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only id, name and size go into the parcel, where the SDK's BoxAndroidFile parcels every
        // field it holds.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeValue(size);
    }

    public static final Creator<BoxAndroidFile> CREATOR = new Creator<BoxAndroidFile>() {
        @Override
        public BoxAndroidFile createFromParcel(Parcel in) {
            return new BoxAndroidFile(in.readString(), in.readString(), (Double) in.readValue(Double.class.getClassLoader()));
        }

        @Override
        public BoxAndroidFile[] newArray(int size) {
            return new BoxAndroidFile[size];
        }
    };
}
