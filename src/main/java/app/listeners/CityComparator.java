package app.listeners;

import app.model.LabeledStrings;

import java.util.Comparator;

/**
 * Orders entries by the first character of the city name (secondary) only, so cities sharing an
 * initial compare equal. The name must be non-empty.
 */
public final class CityComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
       LabeledStrings firstItem = (LabeledStrings) first;
       LabeledStrings secondItem = (LabeledStrings) second;
       String firstInitial = firstItem.secondary.substring(0, 1);
       String secondInitial = secondItem.secondary.substring(0, 1);
       return firstInitial.compareTo(secondInitial);
    }
}
