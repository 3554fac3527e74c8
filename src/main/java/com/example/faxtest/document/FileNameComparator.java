/*
 * Sorts signature files by the number left after removing "signature_" from each name, largest
 * first, so "signature_200" returns -1 against "signature_100". A name that does not parse as a
 * long is logged and compared as equal.
 */
package com.example.faxtest.document;

import java.io.File;
import java.util.Comparator;

public final class FileNameComparator implements Comparator {

    @Override
    public final int compare(Object lhs, Object rhs) {
        String lPath = ((File) lhs).getName().replace("signature_", "");
        String rPath = ((File) rhs).getName().replace("signature_", "");
        try {
            long lTime = Long.parseLong(lPath);
            long rTime = Long.parseLong(rPath);
            if (lTime > rTime)
                return -1;
            else if (lTime < rTime)
                return 1;
            else
                return 0;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
