package alromex.gui.editField;

import java.text.NumberFormat;
import java.text.ParsePosition;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document of a FormatField. While useFormat is on it takes only insertions after which the whole
 * text is a number in its format, or the start of one (empty, a lone sign or separator before the
 * digits); other text is refused. With useFormat off any text is taken as raw text.
 */
public class FormattedDocument extends PlainDocument {

    private final NumberFormat format;

    private boolean useFormat = true;

    public FormattedDocument(NumberFormat f) {
        format = f;
    }

    public void setUseFormat(boolean use) {
        useFormat = use;
    }

    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        if (str == null)
            return;
        if (useFormat && format != null) {
            String current = getText(0, getLength());
            String result = current.substring(0, offs) + str + current.substring(offs);
            if (!isAccepted(result))
                return;
        }
        super.insertString(offs, str, a);
    }

    /**
     * True when text parses completely, or does once a digit is added at its end.
     */
    private boolean isAccepted(String text) {
        if (text.isEmpty())
            return true;
        return parsesWhole(text) || parsesWhole(text + "0");
    }

    private boolean parsesWhole(String text) {
        ParsePosition pos = new ParsePosition(0);
        Number n = format.parse(text, pos);
        return n != null && pos.getIndex() == text.length();
    }
}
