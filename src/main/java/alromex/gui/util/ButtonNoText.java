package alromex.gui.util;

import javax.swing.JButton;

/**
 * Button showing only the icon and the tooltip of its action.
 */
public class ButtonNoText extends JButton {

    public ButtonNoText() {
        setHideActionText(true);
    }
}
