/*
 * Drives GameView through its named actions on games read from SGF, as the editor window does.
 * Assertions check the current node, path and location after navigation, node and variation
 * deletion, and undo. Tests that open an input dialog arm a Swing Timer first. The timer finds the
 * showing JDialog, records the offered text, types an answer and clicks the dialog's first button.
 * This lets the blocking modal action finish inside invokeAndWait.
 */
package alromex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.StringReader;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.ComplexArea;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.parser.GameIOConfig;
import net.alromex.sgf.board.BoardLabel;
import net.alromex.sgf.parser.SGFReader;

/**
 * Navigation and tree edits through the actions of a GameView, as the editor window drives them.
 */
class GameViewTest {

    private static Game read(String sgf) throws Exception {
        return SGFReader.readGames(new StringReader(sgf), new GameIOConfig()).get(0);
    }

    private static void run(GameView view, String action) {
        // Actions are looked up by name and fired with a null event.
        view.getActions().getAction(action).actionPerformed(null);
    }

    @Test
    void stepsAlongThePathAndChangesVariationAtTheLastBranch() throws Exception {
        // The main line is root, B[ee], W[cc], B[gg], W[gc]. After W[cc] the alternative B[cg] is
        // variation 0, as bcg below shows.
        Game g = read("(;SZ[9];B[ee];W[cc](;B[gg];W[gc])(;B[cg]))");
        GameView view = new GameView();
        view.setGame(g);
        Node wcc = g.getRootNode().getNext().getNext();
        Node bgg = wcc.getNext();
        Node bcg = wcc.getVariationAt(0).getNodeAt(0);

        // With only four moves, stepping 10 forward stops at the last node, W[gc].
        run(view, EditActions.ACTION_GOTO[EditActions.GOTO_FORWARD_10]);
        assertSame(bgg.getNext(), view.getCurrentNode());
        // Deep in the main line the nearest branch is after W[cc].
        run(view, EditActions.ACTION_GOTO[EditActions.GOTO_FORWARD_VAR]);
        assertSame(bcg, view.getCurrentNode());
        // The path is root, B[ee], W[cc], B[cg], which gives four nodes.
        assertEquals(4, view.getCurrentPath().size());
        run(view, EditActions.ACTION_GOTO[EditActions.GOTO_BACKWARD_VAR]);
        assertSame(bgg, view.getCurrentNode());
        // Before the first alternative there is none.
        assertNull(view.gotoChangeVariationPrev());
        run(view, EditActions.ACTION_GOTO[EditActions.GOTO_BACKWARD_10]);
        assertSame(g.getRootNode(), view.getCurrentNode());
        // At the root, stepping back one node returns null.
        assertNull(view.gotoBackCurrentNode(1, true));
    }

    @Test
    void deleteNodeRemovesTheNodeMovedTo() throws Exception {
        Game g = read("(;SZ[9];B[ee];W[cc];B[gg])");
        GameView view = new GameView();
        view.setGame(g);
        Node wcc = g.getRootNode().getNext().getNext();
        view.setCurrentNode(wcc);
        assertTrue(view.getActions().getAction(EditActions.ACTION_DELETE_NODE).isEnabled());
        run(view, EditActions.ACTION_DELETE_NODE);
        // getIndex returning -1 shows W[cc] is no longer in the root sequence.
        assertEquals(-1, g.getRoot().getIndex(wcc));
        assertSame(g.getRootNode().getNext(), view.getCurrentNode());
        // The line shown follows the tree: the next step is B[gg], not the deleted node.
        assertEquals(3, view.getCurrentPath().size());
        assertSame(g.getRoot().getNodeAt(2), view.gotoNextCurrentNode(1, true));
        // An edit giving no location leaves the view where it is.
        Node cur = view.getCurrentNode();
        // A null location counts as giving no location, so the current node is kept.
        view.setCurrentLocation(null);
        assertSame(cur, view.getCurrentNode());
    }

    @Test
    void undoAndDeleteVariationLeaveTheViewOnANodeStillInTheGame() throws Exception {
        Game g = read("(;SZ[9];B[ee];W[cc](;B[gg])(;B[cg]))");
        GameView view = new GameView();
        view.setGame(g);
        Node wcc = g.getRootNode().getNext().getNext();
        Node bcg = wcc.getVariationAt(0).getNodeAt(0);
        view.setCurrentNode(bcg);
        // The undo of the added node must return the view to bcg, which is still in the game.
        run(view, EditActions.ACTION_ADD_NODE);
        run(view, EditActions.ACTION_UNDO);
        assertSame(bcg, view.getCurrentNode());
        run(view, EditActions.ACTION_DELETE_VAR);
        assertSame(wcc, view.getCurrentNode());
        // The undo gives back the variation; deleting it again moves to where it branched.
        run(view, EditActions.ACTION_UNDO);
        run(view, EditActions.ACTION_DELETE_VAR);
        assertSame(wcc, view.getCurrentLocation());
    }

    @Test
    void goToMoveFindsTheMoveInAFreshlyReadGame() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        Game g = read("(;SZ[9];B[ee];W[cc];B[gg])");
        GameView view = new GameView();
        view.setGame(g);
        // The timer is armed before the action because the modal dialog blocks the event thread
        // call until it is answered. The timer then fires inside the dialog's event loop.
        answerInput("2");
        SwingUtilities.invokeAndWait(() -> run(view, EditActions.ACTION_GOTO[EditActions.GOTO_MOVE_NUMBER]));
        assertSame(g.getRoot().getNodeAt(2), view.getCurrentNode());
    }

    /**
     * Answers the next input dialog with text and gives the text it offered.
     */
    private static String[] answerInput(String text) {
        // The timer retries every 50 ms until a dialog is showing and stops itself before
        // clicking, so it answers only once. The returned array is filled only after the dialog is
        // handled, so callers read it after their invokeAndWait.
        String[] offered = new String[1];
        Timer t = new Timer(50, null);
        t.addActionListener(e -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog d && d.isShowing()) {
                    t.stop();
                    JTextField field = find(d, JTextField.class);
                    offered[0] = field.getText();
                    field.setText(text);
                    // The first JButton found depth-first is clicked, and it is expected to
                    // confirm the input.
                    find(d, JButton.class).doClick();
                }
            }
        });
        t.start();
        return offered;
    }

    /**
     * Searches depth-first and returns the first component of the type. It returns null when there
     * is none.
     */
    private static <T> T find(Container c, Class<T> type) {
        for (Component comp : c.getComponents()) {
            if (type.isInstance(comp))
                return type.cast(comp);
            T found = comp instanceof Container sub ? find(sub, type) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    void addedLabelsAskForTheTextAndCountItUp() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        Game g = read("(;SZ[9];B[ee])");
        GameView view = new GameView();
        view.setGame(g);
        // The frame serves as the parent window for the label input dialog.
        view.setParent(new Frame());
        view.setCurrentNode(g.getRootNode().getNext());
        String[] first = answerInput("9");
        String label1 = addLabelAt(view, 2, 2);
        String[] second = answerInput("10");
        String label2 = addLabelAt(view, 3, 2);
        // The first dialog offers "A". After 9 is entered, the next dialog offers 10, counting up
        // from the previous label.
        assertEquals("A", first[0]);
        assertEquals("9", label1);
        assertEquals("10", second[0]);
        assertEquals("10", label2);
    }

    private static String addLabelAt(GameView view, int x, int y) throws Exception {
        String[] res = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            // Selecting a single point and firing the user selection event prepares the target for
            // ACTION_ADD_LABEL. The new label is then read as the first selected object.
            view.getSelection().setPoint(new ComplexArea(Set.of(BoardPosition.getPosition(x, y))));
            view.getSelection().fireUserSelectionModified();
            run(view, EditActions.ACTION_ADD_LABEL);
            res[0] = ((BoardLabel) view.getSelection().getObjects().get(0)).getLabel();
        });
        return res[0];
    }
}
