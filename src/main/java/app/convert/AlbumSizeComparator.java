/*
 * Orders albums by number of media items, largest first, by comparing the rhs size against the lhs
 * size.
 */
package app.convert;

import java.util.Comparator;

/**相册文件个数比较器*/

public final class AlbumSizeComparator implements Comparator
{
    @Override
    public int compare(Object lhs, Object rhs)
    {
        return Integer.valueOf(((Album)rhs).mediaItems.size()).compareTo(((Album)lhs).mediaItems.size());
    }
}
