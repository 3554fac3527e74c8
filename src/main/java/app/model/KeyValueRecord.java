/*
 * Serializable record of three public strings: a type, a key and a value.
 */
package app.model;

import java.io.Serializable;

public final class KeyValueRecord implements Serializable {

    public String type;

    public String key;

    public String value;

}
