package alromex.gui;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts and small helpers of the user interface.
 */
public final class Utilities {

    /**
     * Bundle read by {@link #getString(String)}.
     */
    private static final String GUI_TEXT = "alromex/text/GuiText";

    /**
     * Bundle of the texts written into exported documents.
     */
    private static final String FORMAT_TEXT = "alromex/text/FormatText";

    private static final Color EDIT_BACKGROUND = new Color(238, 238, 238);

    private Utilities() {
    }

    /**
     * Text of key in the general GUI bundle.
     */
    public static String getString(String key) {
        return getString(GUI_TEXT, key);
    }

    /**
     * Text of key in bundle (e.g. "alromex/text/EditText"); the key itself when the bundle or
     * the key is missing, so that a missing text shows as its key.
     */
    public static String getString(String bundle, String key) {
        try {
            return ResourceBundle.getBundle(bundle).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /**
     * Text of key for exported SGF content, such as the diagram title pattern.
     */
    public static String getSgfString(String key) {
        return getString(FORMAT_TEXT, key);
    }

    /**
     * Reader of the text on the system clipboard; null when it holds no text or cannot be read.
     */
    public static Reader getClipboardReader() {
        try {
            Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
            if (!clip.isDataFlavorAvailable(DataFlavor.stringFlavor)) {
                return null;
            }
            return new StringReader((String) clip.getData(DataFlavor.stringFlavor));
        } catch (UnsupportedFlavorException | IOException | IllegalStateException e) {
            return null;
        }
    }

    /**
     * Background of the editing area around the board.
     */
    public static Color getEditBackgroundColor() {
        return EDIT_BACKGROUND;
    }

    /**
     * v in decimal, zero padded to len digits: (5, 2) gives "05".
     */
    public static String getFixedLengthValue(int v, int len) {
        return String.format("%0" + len + "d", v);
    }
}
