/*
 * Queries the external image store and groups each image into albums by bucket name, plus one
 * combined album holding every image. Each cursor row becomes a MediaItem whose uri is built from
 * the row id. The same item object goes into both the combined album and its bucket album. Items
 * in every album are sorted newest first, and the combined album is returned at index 0.
 */
package app.convert;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ImageAlbumLoader
{
    public Context context;


    // 获取媒体文件的字段
    public static final String[] projection = 
        new String[] {MediaStore.MediaColumns.DATA, 
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME, 
            MediaStore.Images.Media.MIME_TYPE, 
            MediaStore.Images.Media.DATE_ADDED, 
            MediaStore.Images.Media.LATITUDE, 
            MediaStore.Images.Media.LONGITUDE, 
            MediaStore.Images.Media.SIZE, 
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.ORIENTATION
        };

    public ImageAlbumLoader(Context context)
    {
        this.context = context;
    }

    public ArrayList<Album> loadAlbums()
    {
        HashMap<String, Album> albums = new HashMap<String, Album>();
        Album all = new Album();
        all.all = true;
        all.name = "All Images";
        MediaItem item;
        String bucketName;
        Album album;
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        // If the query returns null, the result holds only the empty combined album.
        if(cursor != null)
        {
            while(cursor.moveToNext())
            {
                // Columns are read by position, so indices 0 to 8 must follow the projection
                // order. Column 0, the file path, is read but unused.
                cursor.getString(0);
                bucketName = cursor.getString(1);
                String mimeType = cursor.getString(2);
                long dateAdded = cursor.getLong(3);
                float latitude = cursor.getFloat(4);
                float longitude = cursor.getFloat(5);
                long size = cursor.getLong(6);
                int id = cursor.getInt(7);
                int orientation = cursor.getInt(8);
                item = new MediaItem();
                // 图片类型
                item.mediaType = 1;
                item.bucketName = bucketName;
                item.mimeType = mimeType;
                item.dateAdded = dateAdded;
                item.latitude = latitude;
                item.longitude = longitude;
                item.size = size;
                item.orientation = orientation;
                item.uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id + "").toString();
                all.addItem(item);
                // HashMap accepts a null key, so images without a bucket name share one album
                // whose name is null.
                album = albums.get(bucketName);
                if(album != null) //add item
                    album.addItem(item);
                else//new album
                {
                    album = new Album();
                    album.name = bucketName;
                    album.addItem(item);
                    albums.put(bucketName, album);
                }
            }
            cursor.close();
        }
        ArrayList<Album> data = new ArrayList<Album>();
        Collections.sort(all.mediaItems);
        data.add(all);
        // HashMap iteration has no defined order, so the bucket albums follow the combined one in
        // arbitrary order.
        for(Map.Entry<String, Album> entry:albums.entrySet())
        {
            album = entry.getValue();
            Collections.sort(album.mediaItems);
            data.add(album);
        }
        return data;
    }
}
