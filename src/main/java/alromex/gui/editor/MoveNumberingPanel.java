package alromex.gui.editor;

import alromex.gui.Utilities;
import alromex.gui.editField.FormatField;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.alromex.sgf.property.ValueFigure;

/**
 * Edits the move number change of a figure: the number the next move gets. An empty field means
 * no change.
 */
public class MoveNumberingPanel extends JPanel implements BaseDialogContent {

    private final FormatField newNumberField = DiagramStartPanel.createNumberField();

    public MoveNumberingPanel() {
        setLayout(new FlowLayout(FlowLayout.LEADING));
        add(new JLabel(EditUtil.getString("DIAGRAM_NEW_NUMBER")));
        add(newNumberField);
    }

    /**
     * Writes the number into the ValueFigure val.
     */
    @Override
    public Object applyToValue(Object val) {
        ValueFigure fig = (ValueFigure) val;
        fig.setNewNumber(DiagramStartPanel.readNumber(newNumberField));
        return fig;
    }

    @Override
    public void putNewValue(Object val) {
        DiagramStartPanel.writeNumber(newNumberField, ((ValueFigure) val).getNewNumber());
    }

    @Override
    public String getDialogHelpID() {
        return "alromex.dialogs.editnumbering"; // NOI18N
    }

    @Override
    public String getDialogTitle() {
        return Utilities.getString("DIAG_EDITNUMBERING_CAP");
    }
}
