/*
 * Orders signature files newest first. It strips "signature_" from each name and compares the rest
 * as longs in descending order, so signature_200 comes before signature_100. If either name does
 * not parse as a long, the pair compares as equal.
 */
package com.example.faxtest.activity;

import java.io.File;
import java.util.Comparator;

public final class SignatureFileComparator implements Comparator{

    @Override
    public int compare(Object o1, Object o2) {
        File file1 = (File) o1;
        File file2 = (File) o2;
        String lastOne = file1.getName();
        String nextOne = file2.getName();
        int result = 0;
        lastOne = lastOne.replace("signature_","");
        nextOne = nextOne.replace("signature_","");
        try {
            long lastModifiedLast = Long.parseLong(lastOne);
            long lastModifiedNext = Long.parseLong(nextOne);
            if (lastModifiedLast > lastModifiedNext) {
                result = -1;
            } else if (lastModifiedLast < lastModifiedNext) {
                result = 1;
            } else {
                result = 0;
            }
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        return result;
    }

}
