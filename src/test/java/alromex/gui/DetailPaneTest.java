/*
 * Checks the panels beside the board as a GameView drives them. The comment area stores typed text
 * on the node when the view leaves it, and a single undo restores the old comment. An emptied
 * comment is removed at the end of editing while the node name is kept. The exception pane is
 * painted into an off-screen image, and counting dark pixels shows whether the print-preview
 * diagram reported an exception.
 */
package alromex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.StringReader;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.parser.GameIOConfig;
import net.alromex.sgf.parser.SGFReader;
import net.alromex.sgf.view.DiagramGeneration;

/**
 * The comment and exception panels beside the board.
 */
class DetailPaneTest {

    private static Game read(String sgf) throws Exception {
        return SGFReader.readGames(new StringReader(sgf), new GameIOConfig()).get(0);
    }

    @Test
    void typedCommentIsStoredWhenLeavingTheNodeAndUndoneAsOneEdit() throws Exception {
        Game game = read("(;SZ[9]C[root];B[ee]C[old]N[name])");
        Node move = game.getRootNode().getNext();
        GameView view = new GameView();
        view.setGame(game);
        view.setCurrentNode(move);
        DetailPane pane = new DetailPane();
        pane.setGameView(view);
        // The pane's first child is a scroll pane, and its viewport holds the JTextArea that shows
        // the current node's comment.
        JTextArea text = (JTextArea) ((JScrollPane) pane.getComponent(0)).getViewport().getView();
        assertEquals("old", text.getText());

        // Setting the text alone does not change the node. Moving to the root stores "new" on the
        // move node and loads the root's comment into the area.
        text.setText("new");
        view.setCurrentNode(game.getRootNode());
        assertEquals("new", move.getValueComment().getComment());
        assertEquals("root", text.getText());
        // One editUndo restores "old", so the stored comment counts as a single edit.
        game.editUndo(null);
        assertEquals("old", move.getValueComment().getComment());

        // An emptied comment goes at the end of an editing; the name stays.
        view.setCurrentNode(move);
        text.setText("");
        // fireStopEditEvent ends the edit without leaving the node, which is enough to store the
        // emptied comment as null.
        view.fireStopEditEvent();
        assertNull(move.getValueComment().getComment());
        assertEquals("name", move.getValueComment().getNodeName());
    }

    @Test
    void exceptionsOfThePrintDiagramArePainted() throws Exception {
        // White 8 is played where white 2 was captured: "8 at 2".
        Game game = read("(;SZ[9];B[bc];W[cc];B[dc];W[ha];B[cb];W[hb];B[cd];W[cc])");
        GameView view = new GameView();
        view.setGame(game);
        // Print-preview generation is the mode whose diagram reports the "8 at 2" exception that
        // the pane paints.
        view.setGeneration(new DiagramGeneration(DiagramGeneration.DIAGRAM_GEN_PRINT_PREVIEW));
        ExceptionPane pane = new ExceptionPane();
        pane.setGameView(view);
        // Without a size the pane would paint nothing into the 300 by 40 image.
        pane.setSize(300, 40);
        // At the root no move has been played, so there is no exception and nothing dark is
        // painted.
        assertEquals(0, darkPixels(pane));
        view.setCurrentNode(game.getRoot().getLastNode());
        assertTrue(darkPixels(pane) > 50);
    }

    private static int darkPixels(ExceptionPane pane) {
        // Paints into an RGB image of the pane's size and counts pixels whose low byte, the blue
        // channel, is below 80. For example, black 0x000000 counts and white 0xffffff (255) does
        // not; 0xff0000 also counts, since only blue is tested.
        BufferedImage im = new BufferedImage(300, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        pane.paint(g);
        g.dispose();
        int n = 0;
        for (int x = 0; x < 300; x++)
            for (int y = 0; y < 40; y++)
                if ((im.getRGB(x, y) & 0xff) < 80)
                    n++;
        return n;
    }
}
