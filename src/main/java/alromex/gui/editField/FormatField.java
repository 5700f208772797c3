package alromex.gui.editField;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Locale;

import javax.swing.JTextField;
import javax.swing.text.Document;

import net.alromex.sgf.SGFUtil;

/**
 * Text field for numbers. Its document is a FormattedDocument built from format, and useFormat
 * tells whether the text came from a formatted number (true) or was set as raw text (false).
 */
public class FormatField extends JTextField {
    private NumberFormat format;
    private NumberFormat ioFormat;
    boolean intOnly = false;

    private int fieldWidth = 0;
    private String sizeModel;

    /**
     * This initializer runs only after the JTextField constructor has called createDefaultModel,
     * so the document built there receives false while this field ends up true.
     */
    private boolean useFormat = true;

    /**
     * Constructor.
     * @param columns columns
     * @param f format
     */
    public FormatField(final int columns, final NumberFormat f) {
        super(columns);
        // super(columns) has already run createDefaultModel, which set a default format and
        // ioFormat. This replaces that document with one built from f, while ioFormat keeps the
        // default.
        setDocument(new FormattedDocument(f));
        format = f;
    }

    /** Constructor. */
    public FormatField() {
    }

    /**
     * Keeps the field flag and the document flag in step. A document of another type updates only
     * the field.
     */
    protected void setUseFormat(boolean use) {
        useFormat = use;
        Document doc = getDocument();
        if (doc instanceof FormattedDocument fdoc) {
            fdoc.setUseFormat(use);
        }
    }
    /**
     * Get the value.
     * @return value currently edited, null if it could not be parsed
     */
    public Number getValue() {
        // Empty text or no format gives 0, not null. Null comes only from a ParseException.
        // parse(String) ignores trailing text, so "12abc" gives 12.
        try {
            if (format != null) {
                String txt = getText();
                if (txt.length() > 0) {
                    return format.parse(getText());
                }
            }
            if (intOnly) {
                return 0;
            }
            return 0;
        } catch (ParseException e) {
            SGFUtil.printLog("getValue internal error: could not parse: \"" + getText() + "\"", e);
            return null;
        }
    }

    /**
     * Set the value.
     * @param num value
     */
    public void setValue(final Number num) {
        // num must not be null. With intOnly the value is truncated, e.g. 2.7 becomes 2.
        if (intOnly) {
            setLongValue(num.longValue());
        } else {
            setDoubleValue(num.doubleValue());
        }
    }

    /**
     * Get the long value.
     * @return value currently edited
     */
    public long getLongValue() {
        var n = getValue();
        if (n == null) {
            return 0L;
        }
        return n.longValue();
    }

    /**
     * Set the long value.
     *
     * @param value value
     */
    public void setLongValue(final long value) {
        try {
            if (format != null) {
                // setText clears useFormat, so setUseFormat(true) must come after it to mark the
                // text as formatted. Without a format nothing changes.
                setText(format.format(value));
                setUseFormat(true);
            }
        } catch (Exception e) {
            SGFUtil.printLog("FormatField.setValue(long) exception");
        }
    }

    /**
     * Get the double value.
     * @return value currently edited
     */
    public double getDoubleValue() {
        var n = getValue();
        if (n == null) {
            return 0;
        }
        return getValue().doubleValue();
    }

    /**
     * Set the double value.
     *
     * @param value value
     */
    public void setDoubleValue(final double value) {
        try {
            if (format != null) {
                setText(format.format(value));
                setUseFormat(true);
            }
        } catch (Exception e) {
            SGFUtil.printLog("FormatField.setValue(double) exception");
        }
    }

    /**
     * The JTextField constructor calls this before this class's field initializers run, so format
     * is still null on that call.
     */
    @Override
    protected Document createDefaultModel() {
        if (format == null) {
            format = NumberFormat.getNumberInstance(Locale.getDefault());
            // Without grouping, 1234 is shown as "1234".
            format.setGroupingUsed(false);
            ioFormat = NumberFormat.getNumberInstance();
        }
        FormattedDocument doc = new FormattedDocument(format);
        doc.setUseFormat(useFormat);
        return doc;
    }

    /**
     * Get the current format.
     * @return current format, null if not defined
     */
    public NumberFormat getFormat() {
        return format;
    }


    /**
     * set the current format. Set null to remove formatting.
     *
     * @param newFormat format to set
     */
    public void setFormat(final NumberFormat newFormat) {
        // A non-null format gets a fresh, empty document, so the current text is dropped. Null
        // keeps the text but turns formatting off. ioFormat is left unchanged in both cases.
        if (newFormat != null) {
            format = newFormat;
            setDocument(new FormattedDocument(format));
        } else {
            format = null;
            setUseFormat(false);
        }
    }

    /**
     * Create a default format using system default locale:
     * number system with no grouping.
     */
    public void createDefaultFormat() {
        format = NumberFormat.getNumberInstance(Locale.getDefault());
        format.setGroupingUsed(false);
        ioFormat = NumberFormat.getNumberInstance();
        setFormat(format);
    }

    /**
     * If value parsed as integer only.
     * @return return if only int values are allowed
     */
    public boolean isIntValueOnly() {
        return intOnly;
    }

    /**
     * Set parse integer only (or real) values (default).
     * @param intValueOnly true if only integer values are allowed
     */
    public void setIntValueOnly(final boolean intValueOnly) {
        // A format installed later through setFormat does not pick up this setting.
        intOnly = intValueOnly;
        if (format != null) {
            format.setParseIntegerOnly(intValueOnly);
        }
        if (ioFormat != null) {
            ioFormat.setParseIntegerOnly(intValueOnly);
        }
    }



    /**
     * Set text.
     * @param text text
     */
    @Override
    public void setText(final String text) {
        // Any text set directly counts as raw. The caret at 0 keeps the start of long text
        // visible.
        setUseFormat(false);
        super.setText(text);
        super.setCaretPosition(0);
    }

    /**
     * Get the IO format.
     * The Input-Output format should be a lenient format.
     *
     * @return IO format used for reading/writing to file
     */
    public NumberFormat getIoFormat() {
        return ioFormat;
    }


    /**
     * Set lenient format for reading/writing values.
     *
     * @param ioFormat format to use for I/O
     */
    public void setIoFormat(NumberFormat ioFormat) {
        this.ioFormat = ioFormat;
    }

    /**
     * Return the textual value to be written to file.
     *
     * @return value currently edited
     */
    public String getIoText() {
        // Formatted text is written back through ioFormat, and ioFormat must then be non-null. Raw
        // text, and an empty field, are returned unchanged.
        if (useFormat && (getText().length() > 0)) {
            if (intOnly) {
                return ioFormat.format(getLongValue());
            }
            return ioFormat.format(getDoubleValue());
        }
        return getText();
    }

    /**
     * Set a textual value read from file (in IO format). A null value may be passed.
     * It is parsed using ioFormat. If parsing fails, revert to raw string.
     *
     * @param ioText value to set
     */
    public void setIoText(String ioText) {
        if ((ioText == null) || (ioText.length() == 0)) {
            setText("");
        } else {
            ParsePosition pos = new ParsePosition(0);
            Number res = ioFormat.parse(ioText, pos);
            // The whole string must be consumed. For "12abc" parsing stops at index 2, so the raw
            // text is kept and getIoText writes it back as is.
            if ((res == null) || (pos.getIndex() != ioText.length())) {
                setText(ioText);
            } else {
                setValue(res);
            }
        }
    }


    /**
     * getGraphics is null until the field is displayable, so the width stays 0 and is retried on
     * the next size query. Once set, it is not recomputed. Example: a text width of 40.2 gives
     * round(41.7) = 42.
     */
    protected void updateSize() {
        if ((fieldWidth == 0) && (sizeModel != null)) {
            Graphics2D g = (Graphics2D) getGraphics();
            if (g == null) {
                return;
            }
            FontMetrics fm = g.getFontMetrics();
            if (fm != null) {
                fieldWidth = (int) Math.round(1.5 + fm.getStringBounds(sizeModel, g).getWidth());
            }
            g.dispose();
        }
    }

    /**
     * @return custom minimum size
     */
    @Override
    public Dimension getMinimumSize() {
        Dimension retValue;

        retValue = super.getMinimumSize();
        // Only the width is replaced. The height stays from the superclass.
        if ((retValue != null) && (sizeModel != null)) {
            if (fieldWidth == 0) {
                updateSize();
            }
            if (fieldWidth > 0) {
                retValue.setSize(fieldWidth, retValue.getHeight());
            }
        }
        return retValue;
    }

    /**
     * @return custom preferred size
     */
    @Override
    public Dimension getPreferredSize() {
        Dimension retValue;

        retValue = super.getPreferredSize();
        if ((retValue != null) && (sizeModel != null)) {
            if (fieldWidth == 0) {
                updateSize();
            }
            if (fieldWidth > 0) {
                retValue.setSize(fieldWidth, retValue.getHeight());
            }
        }
        return retValue;
    }

    /**
     * @return the sizeModel
     */
    public String getSizeModel() {
        return sizeModel;
    }

    /**
     * @param sizeModel the sizeModel to set
     */
    public void setSizeModel(final String sizeModel) {
        this.sizeModel = sizeModel;
    }
}
