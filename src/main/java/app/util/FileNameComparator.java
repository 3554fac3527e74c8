/*
 * Orders files by the single character at index 18 of each name, read as a digit; names too short
 * there, or without a digit there, compare as equal.
 */
package app.util;

import java.io.File;
import java.util.Comparator;

public final class FileNameComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        File f1 = (File) o1;
        File f2 = (File) o2;
        String name1 = f1.getName();
        String name2 = f2.getName();
        int r = 0;
        try {
            r = Integer.parseInt(name1.substring(18, 19)) - Integer.parseInt(name2.substring(18, 19));
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return r;
    }
}
