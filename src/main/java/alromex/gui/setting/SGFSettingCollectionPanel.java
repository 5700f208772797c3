package alromex.gui.setting;

import alromex.gui.editor.BaseDialogContent;
import alromex.gui.editor.EditUtil;

import java.awt.GridLayout;
import java.util.Arrays;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.alromex.sgf.SGFSettings;

/**
 * Edits the SGF part of the user's settings, that is the {@link SGFSettings} stored with them:
 * character set, CGoban circles, variation style, text placement and the ignored and unprinted
 * properties. The value is the UserSettings.
 */
public class SGFSettingCollectionPanel extends JPanel implements BaseDialogContent {

    private final JTextField charsetField = new JTextField(12);

    private final JCheckBox autoCharsetCheckBox = new JCheckBox(EditUtil.getString("SGFOPT_AUTO_CHARSET"));

    private final JCheckBox forceCharsetCheckBox = new JCheckBox(EditUtil.getString("SGFOPT_FORCE_CHARSET"));

    /**
     * Items in the order of SGFSettings.CGOBAN2_CIRCLE_*.
     */
    private final JComboBox<String> cgobanCombo = new JComboBox<>(new String[] {
        EditUtil.getString("SGFOPT_CGOBAN_NONE"), EditUtil.getString("SGFOPT_CGOBAN_WHEN"),
        EditUtil.getString("SGFOPT_CGOBAN_ALWAYS")});

    /**
     * Bit 1 of the variation style (ST): variations of the current move rather than of the next.
     */
    private final JCheckBox siblingsCheckBox = new JCheckBox(EditUtil.getString("SGFOPT_VAR_SIBLINGS"));

    /**
     * Bit 2 of the variation style (ST) cleared: variations are marked on the board.
     */
    private final JCheckBox varLabelCheckBox = new JCheckBox(EditUtil.getString("SGFOPT_VAR_LABELS"));

    private final JCheckBox avoidTextCheckBox = new JCheckBox(EditUtil.getString("SGFOPT_AVOID_TEXT"));

    /**
     * Property names separated by spaces.
     */
    private final JTextField ignoreField = new JTextField(20);

    private final JTextField noPrintField = new JTextField(20);

    public SGFSettingCollectionPanel() {
        setLayout(new GridLayout(0, 2, 6, 4));
        add(new JLabel(EditUtil.getString("SGFOPT_CHARSET")));
        add(charsetField);
        add(autoCharsetCheckBox);
        add(forceCharsetCheckBox);
        add(new JLabel(EditUtil.getString("SGFOPT_CGOBAN")));
        add(cgobanCombo);
        add(siblingsCheckBox);
        add(varLabelCheckBox);
        add(avoidTextCheckBox);
        add(new JLabel());
        add(new JLabel(EditUtil.getString("SGFOPT_IGNORE")));
        add(ignoreField);
        add(new JLabel(EditUtil.getString("SGFOPT_NOPRINT")));
        add(noPrintField);
    }

    @Override
    public Object applyToValue(Object val) {
        SGFSettings set = SGFSettings.getSGFSettings();
        set.setCharacterSet(charsetField.getText().trim());
        set.setAutoCharacterSet(autoCharsetCheckBox.isSelected());
        set.setForceCharacterSet(forceCharsetCheckBox.isSelected());
        set.setIgnoreCGobanCircle(cgobanCombo.getSelectedIndex());
        set.setVariationStyle((siblingsCheckBox.isSelected() ? 1 : 0) + (varLabelCheckBox.isSelected() ? 0 : 2));
        set.setAvoidText(avoidTextCheckBox.isSelected());
        setProperties(set.getIgnorePropertySet(), ignoreField.getText());
        setProperties(set.getNoPrintPropertySet(), noPrintField.getText());
        return val;
    }

    /**
     * Replaces the contents of the live set by the names of text.
     */
    private static void setProperties(Set<String> props, String text) {
        props.clear();
        for (String name : text.trim().split("\\s+")) {
            if (!name.isEmpty()) {
                props.add(name);
            }
        }
    }

    @Override
    public void putNewValue(Object val) {
        SGFSettings set = SGFSettings.getSGFSettings();
        charsetField.setText(set.getCharacterSet());
        autoCharsetCheckBox.setSelected(set.isAutoCharacterSet());
        forceCharsetCheckBox.setSelected(set.isForceCharacterSet());
        cgobanCombo.setSelectedIndex(set.getIgnoreCGobanCircle());
        siblingsCheckBox.setSelected((set.getVariationStyle() & 1) != 0);
        varLabelCheckBox.setSelected((set.getVariationStyle() & 2) == 0);
        avoidTextCheckBox.setSelected(set.isAvoidText());
        ignoreField.setText(String.join(" ", sorted(set.getIgnorePropertySet())));
        noPrintField.setText(String.join(" ", sorted(set.getNoPrintPropertySet())));
    }

    private static String[] sorted(Set<String> props) {
        String[] names = props.toArray(new String[0]);
        Arrays.sort(names);
        return names;
    }

    @Override
    public String getDialogTitle() {
        return EditUtil.getString("SGFOPT_CAP");
    }
}
