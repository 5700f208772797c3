package alromex.gui.editor;

import alromex.gui.Utilities;

/**
 * Helpers of the editor panels.
 */
public class EditUtil {

    private static final String EDIT_TEXT = "alromex/text/EditText";

    private EditUtil() {
    }

    /**
     * Text of key in the editor bundle, the key itself when it is missing.
     */
    public static String getString(String key) {
        return Utilities.getString(EDIT_TEXT, key);
    }
}
