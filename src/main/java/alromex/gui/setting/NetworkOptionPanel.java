package alromex.gui.setting;

import alromex.gui.UserSettings;
import alromex.gui.editor.EditUtil;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Network tab of the {@link GeneralSettings}: whether files are opened in the one running
 * program. The value is the UserSettings.
 */
public class NetworkOptionPanel extends JPanel {

    private final JCheckBox singleInstanceCheckBox = new JCheckBox(EditUtil.getString("NETOPT_SINGLE_INSTANCE"));

    public NetworkOptionPanel() {
        add(singleInstanceCheckBox);
    }

    public Object applyToValue(Object val) {
        ((UserSettings) val).getGuiSettings().setUseSingleInstance(singleInstanceCheckBox.isSelected());
        return val;
    }

    public void putNewValue(Object val) {
        singleInstanceCheckBox.setSelected(((UserSettings) val).getGuiSettings().isUseSingleInstance());
    }
}
