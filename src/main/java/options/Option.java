/*
 * Immutable name and value pair that BaseRequest appends to its URL as a query parameter.
 */
package options;

/**
 * A query option added to a request's address.
 */
public final class Option {
    public final String name;
    public final String value;

    public Option(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
