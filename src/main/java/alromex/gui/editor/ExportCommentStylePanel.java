/*
 * Lets the user choose the generation id that a GraphicStyle keeps for exports. setGenerationList
 * fills the combo with the ids and keeps the array, so a combo index maps back to an entry.
 * putNewValue and applyToValue both use that mapping, which is why the list has to be set before a
 * value is shown or written.
 */
package alromex.gui.editor;

import alromex.export.ExportGeneration;
import alromex.gui.view.GraphicStyle;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Chooses the document generation of a {@link GraphicStyle} for exports.
 */
public class ExportCommentStylePanel extends JPanel implements BaseDialogContent {

    /**
     * Kept parallel to the combo items: item ct of the combo is generations[ct].getId(). It stays
     * empty until setGenerationList is called.
     */
    private ExportGeneration[] generations = new ExportGeneration[0];

    private final JComboBox<String> generationCombo = new JComboBox<>();

    public ExportCommentStylePanel() {
        add(new JLabel(EditUtil.getString("STYLE_GENERATION")));
        add(generationCombo);
    }

    /**
     * Sets the generations offered. Call before putNewValue.
     */
    public void setGenerationList(ExportGeneration[] list) {
        generations = list;
        generationCombo.removeAllItems();
        for (ExportGeneration gen : list) {
            generationCombo.addItem(gen.getId());
        }
    }

    @Override
    public Object applyToValue(Object val) {
        int inx = generationCombo.getSelectedIndex();
        // The index is -1 when nothing is selected, for example with an empty list, and the style
        // is then left unchanged.
        if (inx >= 0) {
            ((GraphicStyle) val).setGeneration(generations[inx].getId());
        }
        return val;
    }

    /**
     * A style without a known generation shows the default, the first one.
     */
    @Override
    public void putNewValue(Object val) {
        String id = ((GraphicStyle) val).getGeneration();
        // The first entry is selected up front as the fallback. With ids a and b and a style
        // holding c, the loop matches nothing and index 0 stays. With no generations, -1 clears
        // the selection.
        generationCombo.setSelectedIndex(generations.length > 0 ? 0 : -1);
        for (int ct = 0; ct < generations.length; ct++) {
            if (generations[ct].getId().equals(id)) {
                generationCombo.setSelectedIndex(ct);
            }
        }
    }

    @Override
    public String getDialogTitle() {
        return EditUtil.getString("STYLE_GENERATION_CAP");
    }
}
