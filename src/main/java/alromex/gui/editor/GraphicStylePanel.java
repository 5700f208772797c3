/*
 * Shows the grid size, black-and-white flag and margins flag of a GraphicStyle and writes them
 * back into the same object. putNewValue loads the three controls from the style, and applyToValue
 * copies them into it and returns it. Subclasses add their own rows to the shared form panel and
 * call these methods through super before handling their own fields.
 */
package alromex.gui.editor;

import alromex.gui.editField.FormatField;
import alromex.gui.view.GraphicStyle;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Edits a {@link GraphicStyle}: the grid size, black and white drawing and the margins.
 */
public class GraphicStylePanel extends JPanel implements BaseDialogContent {

    private final FormatField gridSizeField = new FormatField();

    private final JCheckBox bwCheckBox = new JCheckBox(EditUtil.getString("STYLE_BW"));

    private final JCheckBox marginsCheckBox = new JCheckBox(EditUtil.getString("STYLE_MARGINS"));

    /**
     * The fields are in the form panel, which subclasses extend.
     */
    protected final JPanel form = new JPanel(new GridLayout(0, 1));

    /**
     * The form is a one-column grid, so each add starts a new row. The grid size label and field
     * share the first row inside their own flow panel.
     */
    public GraphicStylePanel() {
        JPanel gridPanel = new JPanel();
        gridPanel.add(new JLabel(EditUtil.getString("STYLE_GRID_SIZE")));
        gridSizeField.setColumns(6);
        gridPanel.add(gridSizeField);
        form.add(gridPanel);
        form.add(bwCheckBox);
        form.add(marginsCheckBox);
        // Only the form is added to this panel, so rows that a subclass adds to form later, such
        // as the export formats, appear below these three.
        add(form);
    }

    @Override
    public Object applyToValue(Object val) {
        GraphicStyle style = (GraphicStyle) val;
        // Whatever double the field holds is stored as the grid size, with no range check here.
        style.setGridSize(gridSizeField.getDoubleValue());
        style.setBwDiagram(bwCheckBox.isSelected());
        style.setUseMargins(marginsCheckBox.isSelected());
        return val;
    }

    @Override
    public void putNewValue(Object val) {
        // Sets the same three properties that applyToValue reads back, so the panel shows the
        // style's current values before editing.
        GraphicStyle style = (GraphicStyle) val;
        gridSizeField.setDoubleValue(style.getGridSize());
        bwCheckBox.setSelected(style.isBwDiagram());
        marginsCheckBox.setSelected(style.isUseMargins());
    }

    @Override
    public String getDialogTitle() {
        return EditUtil.getString("STYLE_PRINT_CAP");
    }
}
