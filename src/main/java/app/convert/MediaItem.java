/*
 * Parcelable record of one media file, ordered newest first by date added and treated as equal
 * when the uri strings match.
 */
package app.convert;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 媒体文件对象
 */
public final class MediaItem implements Parcelable, Comparable
{

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p1, int p2)
    {
        // Write order must match the read order in the Parcel constructor exactly. Adding a field
        // means adding it to both at the same position.
        p1.writeString(uri);
        p1.writeString(bucketName);
        p1.writeString(mimeType);
        p1.writeLong(dateAdded);
        p1.writeFloat(latitude);
        p1.writeFloat(longitude);
        p1.writeLong(size);
        p1.writeLong(timestamp);
        p1.writeString(thumbnailPath);
        p1.writeInt(mediaType);
        p1.writeByte((byte)(selected ? 1 : 0));
        p1.writeByte((byte)(hidden ? 1 : 0));
    }

    public static final Parcelable.Creator<MediaItem> CREATOR = new Parcelable.Creator<MediaItem>()
    {
        @Override
        public MediaItem createFromParcel(Parcel p1)
        {
            return new MediaItem(p1);
        }

        @Override
        public MediaItem[] newArray(int p1)
        {
            return new MediaItem[p1];
        }
    };

	// 媒体文件类型
	public int mediaType;
	// 文件夹名称
	public String bucketName;
	// 文件类型
	public String mimeType;
	// 添加时间
	public long dateAdded;
	// 纬度
	public float latitude;
	// 经度
	public float longitude;
	// 文件大小
	public long size;
	// 文件URI
	public String uri;
	// 缩略图路径
	public String thumbnailPath;
	// 最后修改时间
	public long timestamp;
	public boolean selected;
	public boolean hidden;
    // 未写入Parcel
    public int orientation;

	@Override
	public int compareTo(Object object) {
		//近往远排
		MediaItem item = (MediaItem)object;
		// Subtracts this date from the other's, so a newer item sorts first: this 200 and other
		// 100 gives -100, which places this before the other.
		long difference = item.dateAdded - dateAdded;
		// Clamps to plus or minus Integer.MAX_VALUE so the int cast cannot wrap and flip the sign
		// for very large gaps.
		if (difference > Integer.MAX_VALUE) return Integer.MAX_VALUE;
		if (difference < -Integer.MAX_VALUE) return -Integer.MAX_VALUE;
		return (int)difference;
	}
    
    @Override
    public boolean equals(Object object)
    {
        // A null or non-MediaItem argument, or an item missing a uri, falls back to identity
        // equality from Object.
        if(object == null || !(object instanceof MediaItem))
            return super.equals(object);
        String itemUri = ((MediaItem)object).uri;
        if(uri == null || itemUri == null)
            return super.equals(object);
        return uri.equals(itemUri);
    }
    
    @Override
    public int hashCode()
    {
        // Hashes the uri when present, matching equals; without a uri it uses the identity hash,
        // like the fallback in equals.
        if(uri != null)
            return uri.hashCode();
        return super.hashCode();
    }

    public MediaItem(Parcel in)
    {
        uri = in.readString();
        bucketName = in.readString();
        mimeType = in.readString();
        dateAdded = in.readLong();
        latitude = in.readFloat();
        longitude = in.readFloat();
        size = in.readLong();
        timestamp = in.readLong();
        thumbnailPath = in.readString();
        mediaType = in.readInt();
        // Any nonzero byte reads as true, mirroring the 1 or 0 written for each flag.
        selected = in.readByte() == 0 ? false : true;
        hidden = in.readByte() == 0 ? false : true;
    }

    public MediaItem()
    {
    }

}
