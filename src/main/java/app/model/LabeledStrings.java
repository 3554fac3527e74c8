/*
 * Plain holder for three strings: an area code, a name and a country.
 */
package app.model;

public final class LabeledStrings {

    public LabeledStrings() {
        super();
    }

    public String areaCode;
    public String name;
    public String country;

}
