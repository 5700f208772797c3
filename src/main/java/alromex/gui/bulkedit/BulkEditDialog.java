/*
 * Lets the user choose where to delete one family of SGF properties, and which family, then hands
 * that choice to a BulkEditSelectionState. The constructor builds the dialog. Before it is shown,
 * setGameView must be given a view and initState must be called, since both initState and apply
 * read the view's game and selection. OK runs apply, which copies the radio buttons, the
 * variations check box and the file list into the state. It then asks the state to walk the chosen
 * nodes with a DeleteFamily for the family of the selected Kind, and closes the dialog.
 */
package alromex.gui.bulkedit;

import alromex.gui.GameView;
import alromex.gui.Utilities;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Node;
import net.alromex.sgf.editing.BulkEditSelectionState;
import net.alromex.sgf.property.FamilyComment;
import net.alromex.sgf.property.FamilyFigure;
import net.alromex.sgf.property.FamilyMark;
import net.alromex.sgf.property.FamilyTerritory;
import net.alromex.sgf.property.FamilyTime;
import net.alromex.sgf.property.FamilyUnknown;

/**
 * Deletes one kind of property (comments, marks, territory, figures, times or unknown
 * properties) from every node of the selected subtrees, of the game, of its file or of a list of
 * files, which are written back.
 */
public class BulkEditDialog extends JDialog {
    /**
     * Source of the current game and selection; it is null until setGameView, and initState and
     * apply both need it set.
     */
    private GameView gameView;
    /**
     * Kept for the dialog's whole life; apply writes the full choice into it before each run.
     */
    private final BulkEditSelectionState state = new BulkEditSelectionState();

    private final JRadioButton selectionSource = new JRadioButton(Utilities.getString("BULKEDIT_SELECTION"));
    /**
     * Starts checked and stays out of the button group, so it does not change with the source
     * chosen, and apply passes it along whichever source is picked.
     */
    private final JCheckBox selectionVars = new JCheckBox(Utilities.getString("BULKEDIT_SELECTION_VARS"), true);
    private final JRadioButton gameSource = new JRadioButton(Utilities.getString("BULKEDIT_GAME"));
    private final JRadioButton fileSource = new JRadioButton(Utilities.getString("BULKEDIT_FILE"));
    private final JRadioButton listSource = new JRadioButton(Utilities.getString("BULKEDIT_FILES"));
    /**
     * Files of the list source, in the order added; addFiles does not check for repeats, so the
     * same file can appear twice.
     */
    private final DefaultListModel<File> files = new DefaultListModel<>();
    /**
     * The order here is the order of the combo box, so comments is the item selected at start.
     */
    private final JComboBox<Kind> kind = new JComboBox<>(new Kind[]{
            new Kind("BULKEDIT_COMMENTS", FamilyComment.getFamilyComment()),
            new Kind("BULKEDIT_MARKS", FamilyMark.getFamilyMark()),
            new Kind("BULKEDIT_TERRITORY", FamilyTerritory.getFamilyTerritory()),
            new Kind("BULKEDIT_FIGURES", FamilyFigure.getFamilyFigure()),
            new Kind("BULKEDIT_TIMES", FamilyTime.getFamilyTime()),
            new Kind("BULKEDIT_UNKNOWN", FamilyUnknown.getFamilyUnknown())});

    public BulkEditDialog(Frame parent, boolean modal) {
        super(parent, Utilities.getString("BULKEDIT_CAP"), modal);
        ButtonGroup group = new ButtonGroup();
        JPanel sources = new JPanel(new GridLayout(0, 1));
        sources.setBorder(BorderFactory.createTitledBorder(Utilities.getString("BULKEDIT_GAMES")));
        // One group makes the four sources exclusive; the check box is placed between them in the
        // panel but is not part of the group.
        for (JRadioButton b : new JRadioButton[]{selectionSource, gameSource, fileSource, listSource}) {
            group.add(b);
        }
        sources.add(selectionSource);
        sources.add(selectionVars);
        sources.add(gameSource);
        sources.add(fileSource);
        sources.add(listSource);

        JButton add = new JButton(Utilities.getString("BULKEDIT_ADD_FILES"));
        add.addActionListener(e -> addFiles());
        JButton remove = new JButton(Utilities.getString("BULKEDIT_REMOVE"));
        JList<File> fileList = new JList<>(files);
        // Removes each selected file by value, taking the first equal entry in the model for each.
        remove.addActionListener(e -> {
            for (File f : fileList.getSelectedValuesList()) {
                files.removeElement(f);
            }
        });
        JPanel fileButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        fileButtons.add(add);
        fileButtons.add(remove);
        JPanel filePanel = new JPanel(new BorderLayout());
        filePanel.add(new JScrollPane(fileList), BorderLayout.CENTER);
        filePanel.add(fileButtons, BorderLayout.SOUTH);

        JPanel top = new JPanel(new BorderLayout(4, 4));
        top.add(sources, BorderLayout.NORTH);
        top.add(filePanel, BorderLayout.CENTER);
        JPanel change = new JPanel(new FlowLayout(FlowLayout.LEFT));
        change.setBorder(BorderFactory.createTitledBorder(Utilities.getString("BULKEDIT_DELETE")));
        change.add(kind);
        top.add(change, BorderLayout.SOUTH);

        JButton ok = new JButton(Utilities.getString("DIALOG_OK"));
        // apply runs before dispose, so the deletion happens while the fields still hold the
        // user's choice; Cancel only disposes.
        ok.addActionListener(e -> {
            apply();
            dispose();
        });
        JButton cancel = new JButton(Utilities.getString("DIALOG_CANCEL"));
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);

        JPanel content = new JPanel(new BorderLayout(8, 8));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(top, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        setSize(440, 480);
    }

    public void setGameView(GameView view) {
        gameView = view;
    }

    /**
     * Offers the selection only when nodes are selected and the current file only when the game
     * has one; starts with the narrowest source.
     */
    public void initState() {
        // sel is true when the view has at least one selected location, and file when the game has
        // an SGF file.
        boolean sel = !gameView.getSelection().getLocations().isEmpty();
        boolean file = gameView.getGame().getSGFFile() != null;
        selectionSource.setEnabled(sel);
        selectionVars.setEnabled(sel);
        // Sources without data are disabled, while the list source stays enabled. The selection
        // source is then preselected when there is a selection, otherwise the whole game;
        // selecting it deselects the other buttons of the group.
        fileSource.setEnabled(file);
        (sel ? selectionSource : gameSource).setSelected(true);
    }

    private void addFiles() {
        JFileChooser chooser = new JFileChooser();
        chooser.setMultiSelectionEnabled(true);
        // Adds a filter for the sgf extension and makes it the chooser's current filter.
        chooser.setFileFilter(new FileNameExtensionFilter(Utilities.getString("BULKEDIT_SGF_FILES"), "sgf"));
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            for (File f : chooser.getSelectedFiles()) {
                files.addElement(f);
            }
            // Choosing files also selects the list source; cancelling the chooser changes neither
            // the list nor the source.
            listSource.setSelected(true);
        }
    }

    /**
     * Runs the deletion over the chosen games.
     */
    void apply() {
        // The list is sent as paths, in list order, even when another source is chosen.
        String[] names = new String[files.size()];
        for (int ct = 0; ct < names.length; ct++) {
            names[ct] = files.get(ct).getPath();
        }
        state.setState(selectionSource.isSelected(), selectionVars.isSelected(), gameSource.isSelected(),
                fileSource.isSelected(), listSource.isSelected(), names);
        // The combo box holds only Kind items, so the cast holds; the process deletes that Kind's
        // family from each node the state hands it.
        state.processSelected(gameView.getGame(), gameView.getSelection(),
                new DeleteFamily(((Kind) kind.getSelectedItem()).family));
    }

    /**
     * Removes the values of one family from the nodes.
     */
    static class DeleteFamily extends BulkEditSelectionState.NodeProcess {
        private final FamilyDef family;

        DeleteFamily(FamilyDef family) {
            this.family = family;
        }

        @Override
        protected void processNode(GameEditor editor, Node n) {
            // Nodes without a value of the family are left alone, so the editor gets a delete only
            // where there is a value to delete.
            if (n.getFamilyValue(family) != null) {
                editor.editDeleteProperty(n, family);
            }
        }
    }

    /**
     * A family with its name in the list, the text of a key.
     */
    private static class Kind {
        final String name;
        final FamilyDef family;

        Kind(String key, FamilyDef family) {
            // The label is looked up once, when the combo box items are created.
            this.name = Utilities.getString(key);
            this.family = family;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
