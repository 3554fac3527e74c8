/*
 * Immutable name and value pair for one HTTP request header.
 */
package i4;

/**
 * One request header: name and value.
 */
public final class HeaderEntry {
    public final String name;
    public final String value;

    public HeaderEntry(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
