/*
 * Checks that the diagram start, move numbering and player-to-move panels write their values into
 * a game tree, that these values survive an SGF write and read, and that undo takes the last one
 * away again. Each panel is filled with putNewValue, its widgets are changed as a user would
 * change them, and write then applies the panel to the value and records it through the game
 * editor. Further tests check that the number field refuses letters and writes blank when empty,
 * and that the game info dialog, opened through the editor window factory, stores a typed player
 * name.
 */
package alromex.gui.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import alromex.gui.GameView;
import alromex.gui.Utilities;
import alromex.gui.editField.FormatField;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Node;
import net.alromex.sgf.SGFSettings;
import net.alromex.sgf.parser.GameIOConfig;
import net.alromex.sgf.parser.SGFReader;
import net.alromex.sgf.parser.SGFWriter;
import net.alromex.sgf.property.FamilyFigure;
import net.alromex.sgf.property.FamilyInfo;
import net.alromex.sgf.property.FamilySetup;
import net.alromex.sgf.property.ValueFigure;
import net.alromex.sgf.property.ValueSetup;

class DiagramEditTest {

    /**
     * Walks the whole component tree depth first, so a container comes before its own children and
     * nested widgets follow form order; the index lookups such as fields.get(2) depend on this
     * order.
     */
    private static <T extends Component> List<T> all(Container c, Class<T> type) {
        List<T> res = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                res.add(type.cast(child));
            if (child instanceof Container cc)
                res.addAll(all(cc, type));
        }
        return res;
    }

    private static Game read(String sgf) throws Exception {
        // Only the first game of the text is used.
        return SGFReader.readGames(new StringReader(sgf), new GameIOConfig()).get(0);
    }

    private static String sgf(Game g) throws Exception {
        StringWriter w = new StringWriter();
        // Serializes the whole game tree to SGF text, so a test can read it back and check what
        // was really written.
        new SGFWriter().writeGame(w, g.writeGame(), new GameIOConfig());
        return w.toString();
    }

    /**
     * A value edited in a panel and written as EditActions does: in place when the node takes the
     * family and holds no move, else on a new node after it.
     */
    private static Node write(Game g, Node n, BaseDialogContent panel, FamilyValue val,
            boolean inPlace) {
        // The editor is closed when the block ends, on both branches.
        try (GameEditor editor = g.getGameEditor(n)) {
            if (inPlace) {
                // The start is marked before the panel changes val and the change is reported
                // after it, so the edit in place is bracketed by the two editor calls.
                editor.editPropertyEditStart(n);
                panel.applyToValue(val);
                editor.editPropertyChange(n, val);
                return n;
            }
            // Here the value is filled first and then carried by a new node added after n; the new
            // node is returned.
            panel.applyToValue(val);
            return editor.editAddNode(n, new Node(val));
        }
    }

    @Test
    void diagramStartNumberChangeAndPlayerToMove() throws Exception {
        // Root, then four moves; b1 is the node of B[cc].
        Game g = read("(;SZ[9];B[cc];W[gg];B[cg];W[gc])");
        Node b1 = g.getRootNode().getNext();

        // A diagram start after the first move, titled, numbering from 10 on.
        DiagramStartPanel start = new DiagramStartPanel();
        ValueFigure fig = SGFSettings.getSGFSettings().getDefaultFigureCopy();
        fig.setStartFigure(true);
        start.putNewValue(fig);
        // In form order, field 0 is the title and field 2 the start number.
        List<JTextField> fields = all(start, JTextField.class);
        fields.get(0).setText("Opening");
        FormatField number = (FormatField) fields.get(2);
        // Since the refused text leaves the field empty, the next call makes "10" the whole
        // number.
        number.replaceSelection("1x0"); // refused: not a number
        number.replaceSelection("10");
        // The move node B[cc] takes no setup, so the figure goes on a new node after it, and that
        // new node can later take the player to move in place.
        assertFalse(b1.isAddFamilyAllowed(FamilySetup.getFamilySetup()));
        Node figNode = write(g, b1, start, fig, false);

        // A numbering change on W[gg], which holds a move, so on a new node after it.
        Node w2 = figNode.getNext();
        MoveNumberingPanel numbering = new MoveNumberingPanel();
        ValueFigure num = new ValueFigure();
        num.setStartFigure(false);
        numbering.putNewValue(num);
        // The numbering panel's only number field is the new move number.
        all(numbering, FormatField.class).get(0).replaceSelection("50");
        write(g, w2, numbering, num, false);

        // White to play, set in place on the diagram start node, which holds no move.
        NextColorPanel next = new NextColorPanel();
        ValueSetup setup = new ValueSetup();
        next.putNewValue(setup);
        // Button 2 selects white; the read-back below expects next-to-play 2.
        all(next, AbstractButton.class).get(2).setSelected(true);
        // Here inPlace is true, since figNode holds no move.
        write(g, figNode, next, setup, figNode.isAddFamilyAllowed(FamilySetup.getFamilySetup()));

        Game back = read(sgf(g));
        // Root, then B[cc], then the figure node added after it.
        Node f = back.getRootNode().getNext().getNext();
        ValueFigure rf = (ValueFigure) f.getFamilyValue(FamilyFigure.getFamilyFigure());
        assertTrue(rf.isStartFigure());
        assertEquals("Opening", rf.getDiagramTitle());
        assertEquals(10, rf.getNewNumber());
        assertEquals(2, f.getValueSetup().getNextToPlay());
        // After the figure node come W[gg] and then the numbering node added after it.
        ValueFigure rn = (ValueFigure) f.getNext().getNext()
                .getFamilyValue(FamilyFigure.getFamilyFigure());
        assertFalse(rn.isStartFigure());
        assertEquals(50, rn.getNewNumber());

        // Undo removes the player to move again.
        g.editUndo(figNode);
        assertNull(figNode.getValueSetup());
    }

    @Test
    void numberFieldRefusesText() {
        FormatField field = new FormatField(6, NumberFormat.getIntegerInstance());
        // Letters are refused, so the field stays empty.
        field.replaceSelection("abc");
        assertEquals("", field.getText());
        // A lone minus is kept as the start of a negative number; with the caret after it, "42"
        // gives "-42" and the trailing "z" is refused.
        field.replaceSelection("-");
        field.setCaretPosition(1);
        field.replaceSelection("42");
        field.setCaretPosition(3);
        field.replaceSelection("z");
        assertEquals(-42, field.getLongValue());
    }

    @Test
    void blankNumberFieldIsWrittenBlank() {
        FormatField field = new FormatField(6, NumberFormat.getIntegerInstance());
        // An empty field is written as an empty string, not as 0.
        assertEquals("", field.getIoText());
        // a value the user then deletes
        field.setValue(7);
        field.selectAll();
        // Deleting the whole text of a set value makes the field blank again, not 7 or 0.
        field.replaceSelection("");
        assertEquals("", field.getIoText());
    }

    @Test
    void gameInfoThroughEditorWindowFactory() throws Exception {
        // Skipped where there is no display.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        Game g = read("(;SZ[9];B[cc])");
        GameView view = new GameView();
        view.setGame(g);
        Node root = g.getRootNode();
        // Types the black player into the open dialog and presses OK.
        Timer fill = new Timer(100, e -> {
            for (Window w : Window.getWindows()) {
                // Only the first showing dialog is filled; stopping the timer keeps it from being
                // filled a second time.
                if (w instanceof BaseDialog d && d.isShowing()) {
                    ((Timer) e.getSource()).stop();
                    // The field follows its label in the form.
                    Component[] form = d.getDialogContent().getComponents();
                    // The bound i + 1 < length keeps form[i + 1] inside the array.
                    for (int i = 0; i + 1 < form.length; i++)
                        if (form[i] instanceof JLabel l
                                && l.getText().equals(Utilities.getSgfString("PB")))
                            ((JTextField) form[i + 1]).setText("Honinbo Shusaku");
                    // The OK button is found by its localized text, so the form's values are
                    // applied before the dialog closes.
                    for (AbstractButton b : all(d, AbstractButton.class))
                        if (b.getText().equals(Utilities.getString("DIALOG_OK")))
                            b.doClick();
                }
            }
        });
        fill.start();
        SwingUtilities.invokeAndWait(() -> EditorWindowFactory.getEditorWindowFactory()
                .editProperty(view, root, FamilyInfo.getFamilyInfo(), root.getValueInfo()));
        assertEquals("Honinbo Shusaku", root.getValueInfo().getBlackPlayer());
        assertTrue(sgf(g).contains("PB[Honinbo Shusaku]"));
    }
}
