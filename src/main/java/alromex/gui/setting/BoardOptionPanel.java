/*
 * Lets the user edit a BoardOptions object through controls laid out in two columns. putNewValue
 * copies the options into the controls, and applyToValue writes the controls back into the given
 * object, changing it in place and returning the same reference. Combo boxes store their selected
 * index directly, so the order of their items must match the numeric codes of the options.
 */
package alromex.gui.setting;

import alromex.gui.editField.FormatField;
import alromex.gui.editor.BaseDialogContent;
import alromex.gui.editor.EditUtil;
import alromex.gui.view.BoardOptions;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Edits the {@link BoardOptions}: auto-label style, coordinates, exceptions and hoshi points.
 * Reset puts the defaults into the fields.
 */
public class BoardOptionPanel extends JPanel implements BaseDialogContent {

    /**
     * Items in the order of BoardCharSequence.STYLE_*.
     */
    private final JComboBox<String> autoLabelCombo = new JComboBox<>(new String[] {
        EditUtil.getString("BOARDOPT_LABEL_UPPERCASE"), EditUtil.getString("BOARDOPT_LABEL_LOWERCASE"),
        EditUtil.getString("BOARDOPT_LABEL_HIRAGANA"), EditUtil.getString("BOARDOPT_LABEL_SYMBOL")});

    private final JCheckBox japaneseCoordCheckBox = new JCheckBox(EditUtil.getString("BOARDOPT_JAPANESE_COORD"));

    private final JCheckBox combineKoCheckBox = new JCheckBox(EditUtil.getString("BOARDOPT_COMBINE_KO"));

    /**
     * Items in the order of the combine styles 0 to 3.
     */
    private final JComboBox<String> combineCombo = new JComboBox<>(new String[] {
        EditUtil.getString("BOARDOPT_COMBINE_NEVER"), EditUtil.getString("BOARDOPT_COMBINE_PREVIOUS"),
        EditUtil.getString("BOARDOPT_COMBINE_LINE"), EditUtil.getString("BOARDOPT_COMBINE_LATER")});

    /**
     * Items in the order of the hoshi rules 0 to 2.
     */
    private final JComboBox<String> hoshiRuleCombo = new JComboBox<>(new String[] {
        EditUtil.getString("BOARDOPT_HOSHI_ALL"), EditUtil.getString("BOARDOPT_HOSHI_SQUARE"),
        EditUtil.getString("BOARDOPT_HOSHI_NEVER")});

    private final FormatField hoshi13LocationField = new FormatField();

    private final FormatField hoshi13CountField = new FormatField();

    private final FormatField hoshi9CountField = new FormatField();

    public BoardOptionPanel() {
        // Components fill the two-column grid row by row in the order added: mostly a label then
        // its control, while the two check boxes share one row.
        setLayout(new GridLayout(0, 2, 6, 4));
        add(new JLabel(EditUtil.getString("BOARDOPT_LABEL_STYLE")));
        add(autoLabelCombo);
        add(japaneseCoordCheckBox);
        add(combineKoCheckBox);
        add(new JLabel(EditUtil.getString("BOARDOPT_COMBINE")));
        add(combineCombo);
        add(new JLabel(EditUtil.getString("BOARDOPT_HOSHI")));
        add(hoshiRuleCombo);
        add(new JLabel(EditUtil.getString("BOARDOPT_HOSHI13_LOCATION")));
        add(hoshi13LocationField);
        add(new JLabel(EditUtil.getString("BOARDOPT_HOSHI13_COUNT")));
        add(hoshi13CountField);
        add(new JLabel(EditUtil.getString("BOARDOPT_HOSHI9_COUNT")));
        add(hoshi9CountField);
        // The three hoshi fields accept whole numbers only, which applyToValue reads back as
        // longs.
        hoshi13LocationField.setIntValueOnly(true);
        hoshi13CountField.setIntValueOnly(true);
        hoshi9CountField.setIntValueOnly(true);
    }

    @Override
    public Object applyToValue(Object val) {
        // Any value other than a BoardOptions fails with a ClassCastException here.
        BoardOptions opt = (BoardOptions) val;
        // The selected index becomes the style code, e.g. the lowercase item at index 1 sets style
        // 1.
        opt.setAutoLabelStyle(autoLabelCombo.getSelectedIndex());
        opt.setCoordinateJapanese(japaneseCoordCheckBox.isSelected());
        opt.setCombineKo(combineKoCheckBox.isSelected());
        opt.setCombineExceptionsStyle(combineCombo.getSelectedIndex());
        opt.setHoshiRule(hoshiRuleCombo.getSelectedIndex());
        // The long is narrowed to int by dropping its high bits, so a value beyond the int range
        // wraps, e.g. 4294967297 becomes 1.
        opt.setHoshi13Location((int) hoshi13LocationField.getLongValue());
        opt.setHoshi13Count((int) hoshi13CountField.getLongValue());
        opt.setHoshi9Count((int) hoshi9CountField.getLongValue());
        return val;
    }

    @Override
    public void putNewValue(Object val) {
        BoardOptions opt = (BoardOptions) val;
        // An index past the last item, or below -1, makes setSelectedIndex throw an
        // IllegalArgumentException, so e.g. the stored label style must lie within 0 to 3, while
        // -1 only clears the selection.
        autoLabelCombo.setSelectedIndex(opt.getAutoLabelStyle());
        japaneseCoordCheckBox.setSelected(opt.isCoordinateJapanese());
        combineKoCheckBox.setSelected(opt.isCombineKo());
        combineCombo.setSelectedIndex(opt.getCombineExceptionsStyle());
        hoshiRuleCombo.setSelectedIndex(opt.getHoshiRule());
        hoshi13LocationField.setLongValue(opt.getHoshi13Location());
        hoshi13CountField.setLongValue(opt.getHoshi13Count());
        hoshi9CountField.setLongValue(opt.getHoshi9Count());
    }

    @Override
    public String getDialogTitle() {
        return EditUtil.getString("BOARDOPT_CAP");
    }

    /**
     * Shows the default options.
     */
    @Override
    public void resetValue() {
        // Only the controls change here; the edited options keep their values until applyToValue
        // writes the defaults into them.
        putNewValue(new BoardOptions());
    }
}
