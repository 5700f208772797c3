package alromex.gui.view;

import alromex.gui.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Game information as rows of label and value, for a list of property ids. Only properties with
 * a non-empty value make a row; the label is the property's SGF text.
 */
public class FormattedProperty {
    /**
     * The short list of the status panel.
     */
    public static final int STATUS_ID = 0;
    /**
     * The full list, in {@link #listLongInfo} order.
     */
    public static final int LIST_LONG_ID = 1;
    private static final String[] statusInfo = {"EV", "RO", "DT", "PC", "RU", "KM", "HA", "TM", "RE"};
    /**
     * The game information properties of the full list, in order.
     */
    public static final String[] listLongInfo = {"GN", "EV", "RO", "DT", "PC", "PB", "BR", "BT", "PW",
        "WR", "WT", "RU", "KM", "HA", "TM", "OT", "RE", "SO", "US", "AN", "CP", "ON"};
    private final ArrayList<String[]> rows = new ArrayList<>();

    /**
     * @param id     STATUS_ID or LIST_LONG_ID
     * @param values property values by id
     */
    public FormattedProperty(int id, Map<String, String> values) {
        for (String prop : id == STATUS_ID ? statusInfo : listLongInfo) {
            addProperty(prop, values);
        }
    }

    public int size() {
        return rows.size();
    }

    /**
     * Row inx: {label, value}.
     */
    public String[] get(int inx) {
        return rows.get(inx);
    }

    /**
     * Adds the properties of values not named in props, in the order of values.
     */
    public void addExcluding(String[] props, Map<String, String> values) {
        List<String> excluded = Arrays.asList(props);
        for (String prop : values.keySet()) {
            if (!excluded.contains(prop)) {
                addProperty(prop, values);
            }
        }
    }

    /**
     * Adds the property when values hold a non-empty value for it; values may be null.
     */
    public void addProperty(String prop, Map<String, String> values) {
        if (values == null) {
            return;
        }
        String val = values.get(prop);
        if (val != null && val.length() > 0) {
            rows.add(new String[]{Utilities.getSgfString(prop), val});
        }
    }
}
