/*
 * Checks that a StatusPanel shows the names and times of both players for the view's current node,
 * and that a panel cut off from its view keeps no view when the board options change later. The
 * panel is bound with setGameView, and the PlayerInfo children among its direct components are
 * then read in order.
 */
package alromex.gui.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import alromex.gui.GameView;
import alromex.gui.UserSettings;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import net.alromex.sgf.Game;
import net.alromex.sgf.parser.GameIOConfig;
import net.alromex.sgf.parser.SGFReader;

class PlayerInfoTest {

    @Test
    void statusPanelShowsPlayersAndTimesOfTheCurrentNode() throws Exception {
        // BL[3725] is 3725 seconds, that is 1 hour, 2 minutes and 5 seconds, shown below as
        // "1:02:05".
        Game game = SGFReader.readGames(new StringReader("(;SZ[9]PB[Kuro]PW[Shiro];B[ee]BL[3725])"),
                new GameIOConfig()).get(0);
        GameView view = new GameView();
        view.setGame(game);
        StatusPanel status = new StatusPanel();
        status.setGameView(view);
        // The current node is B[ee], the node that holds BL.
        view.setCurrentNode(game.getRootNode().getNext());
        List<PlayerInfo> players = new ArrayList<>();
        // Only direct children are scanned; their order decides which player is index 0.
        for (Component c : status.getComponents())
            if (c instanceof PlayerInfo)
                players.add((PlayerInfo) c);
        // White above black.
        assertEquals("Shiro", players.get(0).getNameLabel().getText());
        assertEquals("Kuro", players.get(1).getNameLabel().getText());
        assertEquals("1:02:05", players.get(1).getTimeLabel().getText());
        // White has no time on this node, so its label shows a single space.
        assertEquals(" ", players.get(0).getTimeLabel().getText());
    }

    @Test
    void detachedStatusPanelIgnoresBoardOptionChanges() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        Game game = SGFReader.readGames(new StringReader("(;SZ[9];B[ee])"), new GameIOConfig()).get(0);
        GameView view = new GameView();
        view.setGame(game);
        StatusPanel status = new StatusPanel();
        // On a screen, the panel draws its stone icons and follows the board options.
        new JFrame().add(status);
        status.setGameView(view);
        view.setCurrentNode(game.getRootNode().getNext());
        // Detached before the board options fire, so the panel must not take the view back from
        // that event.
        status.setGameView(null);
        UserSettings.getSettings().getBoardOptions().fireSettingChange();
        assertEquals(null, status.getGameView());
    }
}
