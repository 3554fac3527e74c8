/*
 * Strategy for reading a successful response body stream into an object, throwing IOException on
 * failure.
 */
package app.resultreceiver;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a successful answer itself, in place of the JSON converters (e.g. a file's bytes).
 */
public interface ResponseParser {
    Object parse(InputStream body) throws IOException;
}
