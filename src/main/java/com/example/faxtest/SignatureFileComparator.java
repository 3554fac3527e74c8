/*
 * Orders signature files newest first by comparing, in descending order, the number that remains
 * after removing "signature_" from each name.
 */
package com.example.faxtest;

import java.io.File;
import java.util.Comparator;

public final class SignatureFileComparator implements Comparator {

        @Override
        public int compare(Object obj1, Object obj2) {
            File file1 = (File) obj1;
            File file2 = (File) obj2;
            String str1 = file1.getName().replace("signature_", "");
            String str2 = file2.getName().replace("signature_", "");
            try {
                long aLong1 = Long.parseLong(str1);
                long aLong2 = Long.parseLong(str2);
                if (aLong1 > aLong2) {
                    return -1;   // 倒序
                } else if (aLong1 < aLong2) {
                    return 1;   // 顺序
                } else {
                    return 0;   // 相等
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return 0;
        }
    }
