package net.alromex.sgf.parser;

/**
 * One bracketed SGF value: empty, a single value, or a composed value {@code v1:v2}.
 */
public class PropertyValue {

    private final ElementaryValue value1;
    private final ElementaryValue value2;

    private PropertyValue(ElementaryValue value1, ElementaryValue value2) {
        this.value1 = value1;
        this.value2 = value2;
    }

    /**
     * The empty value {@code []}.
     */
    public static PropertyValue getPropertyValue() {
        return new PropertyValue(null, null);
    }

    /**
     * A single value; null gives the empty value.
     */
    public static PropertyValue getPropertyValue(ElementaryValue value) {
        return new PropertyValue(value, null);
    }

    /**
     * A composed value {@code value1:value2}.
     */
    public static PropertyValue getPropertyValue(ElementaryValue value1, ElementaryValue value2) {
        return new PropertyValue(value1, value2);
    }

    /**
     * 0 for the empty value, 1 for a single and 2 for a composed value.
     */
    public int getValueCount() {
        if (value1 == null) return 0;
        return value2 == null ? 1 : 2;
    }

    public ElementaryValue getValue1() {
        return value1;
    }

    public ElementaryValue getValue2() {
        return value2;
    }

    public boolean isValueEmpty() {
        return value1 == null;
    }

    /**
     * The text between the brackets, encoded with conf.
     */
    public String getSGFString(GameIOConfig conf) {
        if (value1 == null) return "";
        if (value2 == null) return value1.getSGFString(conf);
        return value1.getSGFString(conf) + ":" + value2.getSGFString(conf);
    }

    @Override
    public String toString() {
        return getSGFString(null);
    }
}
