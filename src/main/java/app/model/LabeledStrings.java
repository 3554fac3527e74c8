package app.model;

/**
 * All three strings start null.
 */
public final class LabeledStrings {

    public LabeledStrings() {
        super();
    }

    public String primary;
    public String secondary;
    public String tertiary;

}
