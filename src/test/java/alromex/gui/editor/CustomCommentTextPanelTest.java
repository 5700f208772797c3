package alromex.gui.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import alromex.gui.GameView;

import java.io.StringReader;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.parser.GameIOConfig;
import net.alromex.sgf.parser.SGFReader;

/**
 * The node name and extension fields of the status panel.
 */
class CustomCommentTextPanelTest {

    @Test
    void fieldsShowAndWriteTheCurrentNodesProperties() throws Exception {
        Game game = SGFReader.readGames(new StringReader("(;SZ[9];B[ee]N[first])"), new GameIOConfig()).get(0);
        Node move = game.getRootNode().getNext();
        GameView view = new GameView();
        view.setGame(game);
        NodeNamePanel name = new NodeNamePanel();
        name.setGameView(view);
        CustomCommentTextPanel tsumego = new CustomCommentTextPanel();
        tsumego.setPropertyName("GWRITSU");
        tsumego.setGameView(view);
        JTextField nameField = (JTextField) name.getComponent(0);
        JTextField tsumegoField = (JTextField) tsumego.getComponent(0);
        assertEquals("", nameField.getText());
        view.setCurrentNode(move);
        assertEquals("first", nameField.getText());

        // Enter writes the field; the other field keeps showing its own property.
        tsumegoField.setText("life");
        tsumegoField.postActionEvent();
        assertEquals("life", move.getValueComment().getTsumegoDef());
        assertEquals("first", nameField.getText());
        // Emptying both leaves nothing in the node's comment value, which is then removed.
        nameField.setText("");
        tsumegoField.setText("");
        view.fireStopEditEvent();
        assertNull(move.getValueComment());
    }
}
