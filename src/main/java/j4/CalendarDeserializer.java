/*
 * Gson hook that parses a time string against two UTC patterns in turn and returns the first
 * Calendar that parses.
 */
package j4;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import app.logging.Logger;

/**
 * Reads an ISO 8601 UTC time (with or without milliseconds) into a Calendar; null when unreadable.
 */
public final class CalendarDeserializer implements JsonDeserializer<Calendar> {
    public final Logger logger;

    public CalendarDeserializer(Logger logger) {
        this.logger = logger;
    }

    @Override
    public Calendar deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // A missing or JSON null value gives null without a log entry.
        if (json == null || json.isJsonNull()) {
            return null;
        }
        String text = json.getAsString();
        // The millisecond form is tried first; text like ...T10:00:00Z fails it at the missing dot
        // and then matches the second pattern.
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'"};
        for (String pattern : patterns) {
            // A new SimpleDateFormat is made for each attempt, because that class keeps parse
            // state in the instance.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                calendar.setTime(format.parse(text));
                return calendar;
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        // Reached only when both patterns failed: logged with no throwable, and the caller gets
        // null just as for JSON null.
        logger.error("Parsing issue on " + text, null);
        return null;
    }
}
