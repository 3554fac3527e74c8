/*
 * Orders LabeledStrings items only by the first character of their name, so items that share an
 * initial compare as equal.
 */
package app.listeners;

import app.model.LabeledStrings;

import java.util.Comparator;

public final class CityComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
       LabeledStrings firstItem = (LabeledStrings) first;
       LabeledStrings secondItem = (LabeledStrings) second;
       // An empty name makes substring(0, 1) throw StringIndexOutOfBoundsException.
       String firstInitial = firstItem.name.substring(0, 1);
       String secondInitial = secondItem.name.substring(0, 1);
       return firstInitial.compareTo(secondInitial);
    }
}
