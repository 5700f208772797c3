package alromex.gui.setting;

import alromex.gui.GuiSettings;
import alromex.gui.UserSettings;
import alromex.gui.editField.FormatField;
import alromex.gui.editor.BaseDialogContent;
import alromex.gui.editor.EditUtil;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Edits the view options of the user's settings: the view mode of new windows, the wide-screen
 * layout and how many of the last moves the game view numbers. The value is the UserSettings.
 */
public class ViewSettings extends JPanel implements BaseDialogContent {

    /**
     * Items in the order of the view modes 0 game and 1 print.
     */
    private final JComboBox<String> viewModeCombo = new JComboBox<>(new String[] {
        EditUtil.getString("VIEWOPT_MODE_GAME"), EditUtil.getString("VIEWOPT_MODE_PRINT")});

    private final JCheckBox wideScreenCheckBox = new JCheckBox(EditUtil.getString("VIEWOPT_WIDESCREEN"));

    private final FormatField lastNumbersField = new FormatField();

    public ViewSettings() {
        setLayout(new GridLayout(0, 2, 6, 4));
        add(new JLabel(EditUtil.getString("VIEWOPT_MODE")));
        add(viewModeCombo);
        add(wideScreenCheckBox);
        add(new JLabel());
        add(new JLabel(EditUtil.getString("VIEWOPT_LAST_NUMBERS")));
        add(lastNumbersField);
        lastNumbersField.setIntValueOnly(true);
    }

    @Override
    public Object applyToValue(Object val) {
        UserSettings set = (UserSettings) val;
        GuiSettings gSet = set.getGuiSettings();
        gSet.setDefaultViewMode(viewModeCombo.getSelectedIndex());
        gSet.setWideScreenOptimized(wideScreenCheckBox.isSelected());
        set.getDiagramGeneration(0).setShowLastNumbers((int) lastNumbersField.getLongValue());
        return val;
    }

    @Override
    public void putNewValue(Object val) {
        UserSettings set = (UserSettings) val;
        GuiSettings gSet = set.getGuiSettings();
        viewModeCombo.setSelectedIndex(gSet.getDefaultViewMode());
        wideScreenCheckBox.setSelected(gSet.isWideScreenOptimized());
        lastNumbersField.setLongValue(set.getDiagramGeneration(0).getShowLastNumbers());
    }

    @Override
    public String getDialogTitle() {
        return EditUtil.getString("VIEWOPT_CAP");
    }
}
