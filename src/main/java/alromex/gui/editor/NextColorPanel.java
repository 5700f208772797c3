package alromex.gui.editor;

import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.alromex.sgf.property.ValueSetup;

/**
 * Edits the player to move (PL) of a setup value: none, black or white.
 */
public class NextColorPanel extends JPanel implements BaseDialogContent {

    /**
     * Buttons indexed by the colour they set: 0 none, 1 black, 2 white.
     */
    private final JRadioButton[] colorButtons = {
        new JRadioButton(EditUtil.getString("NEXT_COLOR_NONE")),
        new JRadioButton(EditUtil.getString("NEXT_COLOR_BLACK")),
        new JRadioButton(EditUtil.getString("NEXT_COLOR_WHITE"))
    };

    public NextColorPanel() {
        setLayout(new GridLayout(0, 1));
        ButtonGroup group = new ButtonGroup();
        for (JRadioButton b : colorButtons) {
            group.add(b);
            add(b);
        }
        colorButtons[0].setSelected(true);
    }

    /**
     * Sets the player to move of the ValueSetup val.
     */
    @Override
    public Object applyToValue(Object val) {
        ValueSetup setup = (ValueSetup) val;
        for (int col = 0; col < colorButtons.length; col++)
            if (colorButtons[col].isSelected())
                setup.setNextColor(col);
        return setup;
    }

    /**
     * A colour other than 1 or 2 shows as none.
     */
    @Override
    public void putNewValue(Object val) {
        int col = ((ValueSetup) val).getNextToPlay();
        colorButtons[col == 1 || col == 2 ? col : 0].setSelected(true);
    }

    @Override
    public String getDialogHelpID() {
        return "alromex.dialogs.nextcolor"; // NOI18N
    }

    @Override
    public String getDialogTitle() {
        return EditUtil.getString("NEXT_COLOR_CAP");
    }
}
