/*
 * Sorts history maps by their "time" value parsed as a long, larger first; equal times keep their
 * order because Collections.sort is stable.
 */
package com.example.faxtest.activity;

import java.util.Comparator;
import java.util.Map;

// newest entries first
public final class HistoryTimeComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        Map m1 = (Map) o1;
        Map m2 = (Map) o2;
        long time1= Long.parseLong(m1.get("time").toString());
        long time2= Long.parseLong(m2.get("time").toString());
        if (time1 < time2){
            return 1;
        }else if (time1 > time2){
            return -1;
        } else {
            return 0;
        }
    }
}
