/*
 * Parcelable album: a name, a list of media items and a flag marking the combined all-items album,
 * written to a Parcel and read back from it in the same order.
 */
package app.convert;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class Album implements Parcelable
{
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p1, int p2)
    {
        p1.writeString(name);
        // Read back in the Parcel constructor in this same order: name, typed list, then the flag
        // byte (1 for true, 0 for false). Changing one side without the other misreads the parcel.
        p1.writeTypedList(mediaItems);
        p1.writeByte((byte)(all ? 1 : 0));
    }

    public static final Parcelable.Creator<Album> CREATOR = new Parcelable.Creator<Album>() {

        @Override
        public Album createFromParcel(Parcel p1) {
            return new Album(p1);
        }

        @Override
        public Album[] newArray(int p1) {
            return new Album[p1];
        }
    };
    
    public Album()
    {
    }

    public Album(Parcel in)
    {
        name = in.readString();
        mediaItems = in.createTypedArrayList(MediaItem.CREATOR);
        all = in.readByte() == 0 ? false : true;
    }
    public ArrayList<MediaItem> mediaItems = new ArrayList<MediaItem>();
    public String name;
    public boolean all;

    public void addItem(MediaItem item)
    {
        mediaItems.add(item);
    }
    
}
