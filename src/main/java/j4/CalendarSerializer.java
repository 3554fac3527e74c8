/*
 * Gson hook that formats a Calendar's instant in UTC with milliseconds, the first pattern
 * CalendarDeserializer tries, so written values read back.
 */
package j4;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import app.logging.Logger;

/**
 * Writes a Calendar as an ISO 8601 UTC time, e.g. 2024-01-31T10:00:00.000Z.
 */
public final class CalendarSerializer implements JsonSerializer<Calendar> {
    public final Logger logger;

    public CalendarSerializer(Logger logger) {
        this.logger = logger;
    }

    @Override
    public JsonElement serialize(Calendar src, Type typeOfSrc, JsonSerializationContext context) {
        if (src == null) {
            return null;
        }
        // Locale.ROOT keeps the digits and separators fixed whatever the device locale is.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        // Set to UTC so the literal Z suffix is true; the Calendar's own time zone is ignored.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new JsonPrimitive(format.format(src.getTime()));
    }
}
