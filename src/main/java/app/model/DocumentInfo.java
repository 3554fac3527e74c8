/*
 * Plain mutable holder for a document's metadata, its location and its page-rendering settings,
 * with a thumbnail; every field is public and unchecked.
 */
package app.model;

import android.graphics.Bitmap;

public final class DocumentInfo {

    public String mimeType;
    public String title;
    public String subject;
    public String author;
    public long size;
    public int version;
    public String source;
    public String hint;
    public int flags;
    public String path;
    public int entryId;
    public int count;

    public int pageNumber;
    /**
     * Scale starts at 1 and rotation at 0; the other numeric fields start at zero.
     */
    public int scale = 1;
    public int rotation = 0;
    public Bitmap thumbnail;

    public DocumentInfo () {

    }

}
