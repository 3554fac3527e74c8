// Stand-in for the Box SDK v2 (box-android-sdk-v2): a folder (with its listed entries) that can be put into an Intent.
package com.box.boxandroidlibv2.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.box.boxjavalibv2.dao.BoxCollection;
import com.box.boxjavalibv2.dao.BoxFolder;
import com.box.boxjavalibv2.dao.BoxItem;

import java.util.ArrayList;
import java.util.List;

public class BoxAndroidFolder extends BoxFolder implements Parcelable {
    public BoxAndroidFolder(String id, String name, BoxCollection itemCollection) {
        super(id, name, itemCollection);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only id, name, the entry list and the total count go into the parcel, where the SDK's
        // folder parcels all of its fields.
        dest.writeString(id);
        dest.writeString(name);
        List<Parcelable> entries = new ArrayList<>();
        if (itemCollection != null) {
            for (BoxItem item : itemCollection.getEntries()) {
                entries.add((Parcelable) item);
            }
        }
        dest.writeInt(itemCollection == null ? -1 : itemCollection.getTotalCount());
        dest.writeList(entries);
    }

    public static final Creator<BoxAndroidFolder> CREATOR = new Creator<BoxAndroidFolder>() {
        @Override
        public BoxAndroidFolder createFromParcel(Parcel in) {
            String id = in.readString();
            String name = in.readString();
            int total = in.readInt();
            List<BoxItem> entries = new ArrayList<>();
            in.readList(entries, BoxAndroidFolder.class.getClassLoader());
            return new BoxAndroidFolder(id, name, total < 0 ? null : new BoxCollection(entries, total));
        }

        @Override
        public BoxAndroidFolder[] newArray(int size) {
            return new BoxAndroidFolder[size];
        }
    };
}
