/*
 * A two-step wizard: the first panel holds two radio groups, the diagram source and its area,
 * whose enabled states follow the game view when the wizard is built and again whenever the source
 * changes. The second panel pairs each clipboard medium with a check box and a configuration combo
 * box. finish collects the checked media ids and their chosen configuration ids and passes them,
 * with the source and area choices, to the view's copy action.
 */
package alromex.gui.wizard;

import alromex.export.Media;
import alromex.export.MediaFactory;
import alromex.gui.GameView;
import alromex.gui.UserSettings;
import alromex.gui.editor.WizardState;
import alromex.gui.print.ExportPanel;
import alromex.gui.util.SavedSettings;
import alromex.gui.view.GraphicStyle;

import java.awt.GridLayout;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.Game;

/**
 * Guides through copying a diagram to the clipboard: first the diagram (the print diagram of the
 * current node or the displayed one) and its area (the selection or the whole board), then the
 * formats and the configuration of each; Finish copies them all in one clipboard content.
 */
public class CopyWizardState implements WizardState {
    private final GameView gameView;

    /**
     * printDiagram and displayed form one button group, and selectedArea and wholeBoard another;
     * displayed and selectedArea start selected.
     */
    private final JRadioButton printDiagram = new JRadioButton("Print diagram of the current move");
    private final JRadioButton displayed = new JRadioButton("Displayed diagram", true);
    private final JRadioButton selectedArea = new JRadioButton("Selected area", true);
    private final JRadioButton wholeBoard = new JRadioButton("Whole board");

    /**
     * formats and configurations are parallel to medias, so index ct refers to the same medium in
     * all three arrays.
     */
    private final Media[] medias = MediaFactory.getFactory().getClipboardMedia();
    private final JCheckBox[] formats = new JCheckBox[medias.length];
    private final JComboBox<SavedSettings>[] configurations;

    @SuppressWarnings("unchecked")
    public CopyWizardState(GameView view) {
        gameView = view;
        ButtonGroup source = new ButtonGroup();
        source.add(printDiagram);
        source.add(displayed);
        ButtonGroup area = new ButtonGroup();
        area.add(selectedArea);
        area.add(wholeBoard);
        // The print diagram can be chosen only when the current node is in a figure.
        printDiagram.setEnabled(view.getGame().isInFigure(view.getCurrentNode()));
        BoardArea sel = view.getUserSelectedArea();
        // With no selection or an empty one, selectedArea cannot be used, so the default moves to
        // the whole board.
        if (sel == null || sel.isEmpty()) {
            selectedArea.setEnabled(false);
            wholeBoard.setSelected(true);
        }
        // Both source buttons refresh the area buttons, so going back to the displayed diagram
        // enables them again.
        printDiagram.addActionListener(e -> updateArea());
        displayed.addActionListener(e -> updateArea());

        // Initial check marks come from graphic style 2; if its active set is null, every medium
        // starts checked.
        GraphicStyle style = UserSettings.getSettings().getGraphicStyle(2);
        configurations = new JComboBox[medias.length];
        for (int ct = 0; ct < medias.length; ct++) {
            formats[ct] = new JCheckBox(medias[ct].getId(), style.isActiveFormat(medias[ct].getId()));
            configurations[ct] = new JComboBox<>();
            configurations[ct].setRenderer(new ExportPanel.NameRenderer());
            ExportPanel.fill(configurations[ct], medias[ct].getConfiguration());
        }
    }

    /**
     * The print diagram has its own area.
     */
    private void updateArea() {
        // With the print diagram both area buttons are disabled, but whichever was selected stays
        // selected.
        boolean own = printDiagram.isSelected();
        wholeBoard.setEnabled(!own);
        BoardArea sel = gameView.getUserSelectedArea();
        selectedArea.setEnabled(!own && sel != null && !sel.isEmpty());
    }

    @Override
    public String getTitle() {
        return "Copy wizard";
    }

    @Override
    public int getStepCount() {
        return 2;
    }

    @Override
    public JComponent getStep(int inx) {
        // Step 0 stacks the four radio buttons in one column; step 1 puts each check box beside
        // its combo box in two columns.
        JPanel p = new JPanel(new GridLayout(0, inx == 0 ? 1 : 2, 4, 4));
        if (inx == 0) {
            p.setBorder(BorderFactory.createTitledBorder("Diagram"));
            p.add(printDiagram);
            p.add(displayed);
            p.add(selectedArea);
            p.add(wholeBoard);
        } else {
            p.setBorder(BorderFactory.createTitledBorder("Formats"));
            for (int ct = 0; ct < medias.length; ct++) {
                p.add(formats[ct]);
                p.add(configurations[ct]);
            }
        }
        return p;
    }

    /**
     * Copies the diagram in the chosen formats; asks for one when none is chosen.
     */
    @Override
    public boolean finish() {
        // Both collections are keyed by media id; options maps each checked medium to the id of
        // its selected configuration.
        HashSet<String> active = new HashSet<>();
        HashMap<String, String> options = new HashMap<>();
        for (int ct = 0; ct < medias.length; ct++) {
            if (formats[ct].isSelected()) {
                active.add(medias[ct].getId());
                options.put(medias[ct].getId(), ((SavedSettings) configurations[ct].getSelectedItem()).getId());
            }
        }
        // Returning false reports that nothing was copied, after the warning is shown.
        if (active.isEmpty()) {
            JOptionPane.showMessageDialog(gameView.getParent(), "Choose at least one format.", getTitle(),
                    JOptionPane.WARNING_MESSAGE);
            return false;
        }
        Game g = gameView.getGame();
        // Whole board passes the game's full board area; otherwise null is passed for the area.
        BoardArea area = wholeBoard.isSelected() ? BoardArea.getArea(g) : null;
        gameView.getActions().copy(printDiagram.isSelected(), active, options, null, area);
        return true;
    }
}
