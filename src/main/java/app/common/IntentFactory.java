package app.common;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import app.mode.FilterModes;

/**
 * Small shared helpers: intents for an action, calendars set to two fields, map values as text or
 * numbers, and text colours from resources. Several names stand for the same operation, as the
 * callers use them.
 */
public final class IntentFactory {

    private IntentFactory() {
    }

    /** An intent for the given action. */
    public static Intent create(String action) {
        return new Intent(action);
    }

    public static Intent actionIntent(String action) {
        return create(action);
    }

    public static Intent newIntent(String action) {
        return create(action);
    }

    public static Intent f(String action) {
        return create(action);
    }

    /** The current time with field1 set to value1 and field2 set to value2 (Calendar fields). */
    public static Calendar createCalendar(int field1, int value1, int field2, int value2) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(field1, value1);
        calendar.set(field2, value2);
        return calendar;
    }

    public static Calendar buildCalendar(int field1, int value1, int field2, int value2) {
        return createCalendar(field1, value1, field2, value2);
    }

    public static Calendar calendarAt(int field1, int value1, int field2, int value2) {
        return createCalendar(field1, value1, field2, value2);
    }

    public static Calendar calendarWithFields(int field1, int value1, int field2, int value2) {
        return createCalendar(field1, value1, field2, value2);
    }

    /** builder + value + suffix as text. */
    public static String buildString(StringBuilder builder, int value, String suffix) {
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

    public static String getStringValue(Map<?, ?> map, String key, StringBuilder builder, String suffix) {
        return getMapString(map, key, builder, suffix);
    }

    public static String valueAsString(Map<?, ?> map, String key, StringBuilder builder, String suffix) {
        return getMapString(map, key, builder, suffix);
    }

    /** The map's value for key read as a long; throws NumberFormatException when it is no number. */
    public static long getLongValue(Map<?, ?> map, String key) {
        return Long.parseLong(String.valueOf(map.get(key)));
    }

    public static long parseField(Map<?, ?> map, String key) {
        return getLongValue(map, key);
    }

    /** The element fromEnd places before the end: 1 is the last one. */
    public static Object getFromEnd(List<?> list, int fromEnd) {
        return list.get(list.size() - fromEnd);
    }

    /** Sets the text colour of view to the colour resource colorRes. */
    public static void setTextColor(Context context, int colorRes, TextView view) {
        view.setTextColor(ContextCompat.getColor(context, colorRes));
    }

    public static void setTextColorRes(Context context, int colorRes, TextView view) {
        setTextColor(context, colorRes, view);
    }

    /** The colour-filter mode for slider level mode (1..5), as FilterModes gives it. */
    public static int forMode(int mode) {
        return FilterModes.getFilterMode(mode);
    }
}
