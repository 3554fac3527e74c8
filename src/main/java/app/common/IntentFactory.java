/*
 * Static helpers with no shared state; the private constructor keeps the class from being
 * instantiated.
 */
package app.common;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Small shared helpers: intents for an action, calendars set to two fields, map values as text or
 * numbers, and text colours from resources.
 */
public final class IntentFactory {

    private IntentFactory() {
    }

    /** An intent for the given action. */
    public static Intent create(String action) {
        return new Intent(action);
    }

    /** The current time with field1 set to value1 and field2 set to value2 (Calendar fields). */
    public static Calendar createCalendar(int field1, int value1, int field2, int value2) {
        // Fields not named keep the current time; e.g. HOUR_OF_DAY 9 and MINUTE 30 give today at
        // 9:30 with the current seconds.
        Calendar calendar = Calendar.getInstance();
        calendar.set(field1, value1);
        calendar.set(field2, value2);
        return calendar;
    }

    /** builder + value + suffix as text. */
    public static String buildString(StringBuilder builder, int value, String suffix) {
        // The builder is changed in place and its whole content returned, so a reused builder
        // keeps growing: "a" with 5 and "b" gives "a5b".
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    /** The map's value for key appended to builder, then suffix; a missing value reads "null". */
    public static String getMapString(Map<?, ?> map, String key, StringBuilder builder, String suffix) {
        builder.append(map.get(key));
        builder.append(suffix);
        return builder.toString();
    }

    /** The map's value for key read as a long; throws NumberFormatException when it is no number. */
    public static long getLongValue(Map<?, ?> map, String key) {
        // A missing key turns into "null" and throws as well; a value of 42 or "42" gives 42.
        return Long.parseLong(String.valueOf(map.get(key)));
    }

    /** The element fromEnd places before the end: 1 is the last one. */
    public static Object getFromEnd(List<?> list, int fromEnd) {
        // A fromEnd of 0 or above the size throws IndexOutOfBoundsException; with [a, b, c], 1
        // gives c and 3 gives a.
        return list.get(list.size() - fromEnd);
    }

    /** Sets the text colour of view to the colour resource colorRes. */
    public static void setTextColor(Context context, int colorRes, TextView view) {
        view.setTextColor(ContextCompat.getColor(context, colorRes));
    }
}
