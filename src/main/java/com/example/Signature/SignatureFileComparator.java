/*
 * Orders signature files newest first by the number that remains after removing "signature_" from
 * their names; example "signature_200" comes before "signature_100".
 */
package com.example.Signature;

import java.io.File;
import java.util.Comparator;

public final class SignatureFileComparator
        implements Comparator {

    /**
     * Orders signature files newest first by the timestamp in their names.
     */
    @Override
    public int compare(Object o1, Object o2) {

        File file1 = (File) o1;
        File file2 = (File) o2;
        String name1 = file1.getName();
        String name2 = file2.getName();
        name1 = name1.replace("signature_", "");
        name2 = name2.replace("signature_", "");

        try {
            // If either name is not a whole number, the two files count as equal and the order
            // between them is left unchanged.
            long t1 = Long.parseLong(name1);
            long t2 = Long.parseLong(name2);
            if (t1 > t2)
                return -1;
            else if (t1 < t2)
                return 1;

            return 0;
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
        return 0;
    }
}
