package alromex.gui.editor;

import alromex.gui.GameView;
import alromex.gui.Utilities;
import alromex.gui.editField.FormatField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.NumberFormat;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.Node;
import net.alromex.sgf.property.ValueFigure;

/**
 * Edits a figure that starts a diagram: its title and export name, the move numbering, the board
 * area shown and the diagram elements printed.
 */
public class DiagramStartPanel extends JPanel implements BaseDialogContent {

    /**
     * Editing the default figure of the settings, which has no export name and no board context.
     */
    private boolean editDefaultDiagram = false;

    /**
     * The user's selected area when the dialog was opened for a node, null when there is none.
     */
    private BoardArea selectedArea;

    private final JTextField titleField = new JTextField(20);
    private final JLabel exportNameLabel = new JLabel(EditUtil.getString("DIAGRAM_EXPORT_NAME"));
    private final JTextField exportNameField = new JTextField(20);
    private final FormatField newNumberField = createNumberField();
    private final JCheckBox showNumbersCheck = new JCheckBox(EditUtil.getString("DIAGRAM_SHOW_NUMBERS"));
    private final JCheckBox scaleNumbersCheck = new JCheckBox(EditUtil.getString("DIAGRAM_SCALE_NUMBERS"));
    private final JCheckBox removeCapturedCheck = new JCheckBox(EditUtil.getString("DIAGRAM_REMOVE_CAPTURED"));
    private final JCheckBox wholeBoardCheck = new JCheckBox(EditUtil.getString("DIAGRAM_WHOLE_BOARD"));
    private final JCheckBox selectedAreaCheck = new JCheckBox(EditUtil.getString("DIAGRAM_SELECTED_AREA"));
    private final JCheckBox printTitleCheck = new JCheckBox(EditUtil.getString("DIAGRAM_PRINT_TITLE"));
    private final JCheckBox moveRangeCheck = new JCheckBox(EditUtil.getString("DIAGRAM_MOVE_RANGE"));
    private final JCheckBox coordinatesCheck = new JCheckBox(EditUtil.getString("DIAGRAM_COORDINATES"));
    private final JCheckBox exceptionsCheck = new JCheckBox(EditUtil.getString("DIAGRAM_EXCEPTIONS"));
    private final JCheckBox hcPointsCheck = new JCheckBox(EditUtil.getString("DIAGRAM_HC_POINTS"));

    public DiagramStartPanel() {
        setLayout(new GridBagLayout());
        int row = 0;
        addRow(row++, new JLabel(EditUtil.getString("DIAGRAM_TITLE")), titleField);
        addRow(row++, exportNameLabel, exportNameField);
        addRow(row++, new JLabel(EditUtil.getString("DIAGRAM_NEW_NUMBER")), newNumberField);
        for (JComponent c : new JComponent[] {showNumbersCheck, scaleNumbersCheck,
                removeCapturedCheck, wholeBoardCheck, selectedAreaCheck, printTitleCheck,
                moveRangeCheck, coordinatesCheck, exceptionsCheck, hcPointsCheck})
            addRow(row++, null, c);
        // The area options exclude each other; the selected area is offered only by setContext.
        wholeBoardCheck.addActionListener(e -> {
            if (wholeBoardCheck.isSelected())
                selectedAreaCheck.setSelected(false);
        });
        selectedAreaCheck.addActionListener(e -> {
            if (selectedAreaCheck.isSelected())
                wholeBoardCheck.setSelected(false);
        });
        selectedAreaCheck.setVisible(false);
    }

    private void addRow(int row, JComponent label, JComponent field) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.insets = new Insets(2, 4, 2, 4);
        c.anchor = GridBagConstraints.WEST;
        if (label != null) {
            c.gridx = 0;
            add(label, c);
        }
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        add(field, c);
    }

    /**
     * In default-diagram mode the export name and the selected area are not offered, as they
     * belong to one diagram of one game.
     */
    public void setEditDefaultDiagram(boolean def) {
        editDefaultDiagram = def;
        exportNameLabel.setVisible(!def);
        exportNameField.setVisible(!def);
        if (def) {
            selectedArea = null;
            selectedAreaCheck.setVisible(false);
        }
    }

    /**
     * The view and node the figure is edited for. When the user has selected an area on the board,
     * it is offered as the area the diagram shows.
     */
    public void setContext(GameView view, Node node) {
        BoardArea area = view != null ? view.getUserSelectedArea() : null;
        selectedArea = (area != null && !area.isEmpty() && !editDefaultDiagram) ? area : null;
        selectedAreaCheck.setVisible(selectedArea != null);
        selectedAreaCheck.setSelected(false);
    }

    /**
     * Writes the fields into the ValueFigure val, which must start a figure for the title and the
     * export name to be kept. An empty move number field removes the number change.
     */
    @Override
    public Object applyToValue(Object val) {
        ValueFigure fig = (ValueFigure) val;
        fig.setDiagramTitle(titleField.getText());
        if (!editDefaultDiagram)
            fig.setExportName(exportNameField.getText());
        fig.setNewNumber(readNumber(newNumberField));
        fig.setShowNumbers(showNumbersCheck.isSelected());
        fig.setScaleNumbers(scaleNumbersCheck.isSelected());
        fig.setRemoveCaptured(removeCapturedCheck.isSelected());
        fig.setShowWholeBoard(wholeBoardCheck.isSelected());
        if (wholeBoardCheck.isSelected())
            fig.setVisibleArea(null);
        else if (selectedArea != null && selectedAreaCheck.isSelected())
            fig.setVisibleArea(selectedArea);
        fig.setPrintTitle(printTitleCheck.isSelected());
        fig.setAddMoveRange(moveRangeCheck.isSelected());
        fig.setPrintCoordinates(coordinatesCheck.isSelected());
        fig.setPrintExceptions(exceptionsCheck.isSelected());
        fig.setPrintHCPoints(hcPointsCheck.isSelected());
        return fig;
    }

    @Override
    public void putNewValue(Object val) {
        ValueFigure fig = (ValueFigure) val;
        titleField.setText(nonNull(fig.getDiagramTitle()));
        exportNameField.setText(nonNull(fig.getExportName()));
        writeNumber(newNumberField, fig.getNewNumber());
        showNumbersCheck.setSelected(fig.isShowNumbers());
        scaleNumbersCheck.setSelected(fig.isScaleNumbers());
        removeCapturedCheck.setSelected(fig.isRemoveCaptured());
        wholeBoardCheck.setSelected(fig.getShowWholeBoard());
        selectedAreaCheck.setSelected(false);
        printTitleCheck.setSelected(fig.isPrintTitle());
        moveRangeCheck.setSelected(fig.isAddMoveRange());
        coordinatesCheck.setSelected(fig.isPrintCoordinates());
        exceptionsCheck.setSelected(fig.isPrintExceptions());
        hcPointsCheck.setSelected(fig.isPrintHCPoints());
    }

    /**
     * A field that takes whole numbers only.
     */
    static FormatField createNumberField() {
        NumberFormat format = NumberFormat.getIntegerInstance();
        format.setGroupingUsed(false);
        FormatField field = new FormatField(6, format);
        field.setIntValueOnly(true);
        return field;
    }

    /**
     * The number in the field, null when it is empty.
     */
    static Integer readNumber(FormatField field) {
        if (field.getText().trim().isEmpty())
            return null;
        return (int) field.getLongValue();
    }

    static void writeNumber(FormatField field, Integer num) {
        // A new format document empties the field and keeps it refusing text, which setText("")
        // would not.
        if (num == null)
            field.setFormat(field.getFormat());
        else
            field.setLongValue(num);
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    @Override
    public String getDialogHelpID() {
        return editDefaultDiagram ? "alromex.dialogs.defdiagram" : "alromex.dialogs.editdiagram"; // NOI18N
    }

    @Override
    public String getDialogTitle() {
        return Utilities.getString(editDefaultDiagram ? "DIAG_DEFDIAGRAM_CAP" : "DIAG_EDITDIAGRAM_CAP");
    }
}
