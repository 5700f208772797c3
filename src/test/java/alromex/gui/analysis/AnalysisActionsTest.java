/*
 * Runs the editor's analysis and scoring actions on GameViews read from SGF text, either with the
 * engine at stubs/katago/katago or with analysis switched off. Actions run on the event thread,
 * and the engine's results reach the nodes there later. await() therefore polls a condition on
 * that thread until it holds or 30 seconds pass. The tests change the global GuiSettings, whose
 * earlier values are caught in fields when the test instance is made and written back after each
 * test.
 */
package alromex.gui.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import alromex.gui.EditActions;
import alromex.gui.GameView;
import alromex.gui.GuiSettings;
import alromex.gui.editor.AnalysisGraph;
import alromex.gui.editor.AnalysisPanel;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.Location;
import net.alromex.sgf.Node;
import net.alromex.sgf.board.BoardTerritory;
import net.alromex.sgf.parser.GameIOConfig;
import net.alromex.sgf.parser.SGFReader;
import net.alromex.sgf.parser.SGFWriter;

/**
 * The editor's analysis actions on a GameView, with the KataGo stand-in stubs/katago/katago as
 * the engine, and the territory estimate of the built-in search with analysis off.
 */
class AnalysisActionsTest {

    /**
     * This is the shared settings object; the four fields below keep its values from before the
     * test.
     */
    private final GuiSettings gs = GuiSettings.getGuiSettings();
    private final boolean oldEnable = gs.isEnableAnalysis();
    private final String oldPath = gs.getAnalysisPath();
    private final int oldIters = gs.getAnalysisIterations();
    private final int oldInitial = gs.getInitialIterations();

    @AfterEach
    void restore() {
        // Any running analysis is stopped before the settings it was started with are put back.
        AnalysisState.stop();
        gs.setEnableAnalysis(oldEnable);
        gs.setAnalysisPath(oldPath);
        gs.setAnalysisIterations(oldIters);
        gs.setInitialIterations(oldInitial);
    }

    private static GameView view(String sgf) throws Exception {
        Game g = SGFReader.readGames(new StringReader(sgf), new GameIOConfig()).get(0);
        GameView view = new GameView();
        view.setGame(g);
        return view;
    }

    private static void run(GameView view, String action) throws Exception {
        // The action gets a null event and runs on the event thread; invokeAndWait returns once
        // the action has.
        SwingUtilities.invokeAndWait(() -> view.getActions().getAction(action).actionPerformed(null));
    }

    /** Results reach the nodes on the event thread. */
    private static void await(BooleanSupplier done) throws Exception {
        boolean[] res = new boolean[1];
        // The condition is checked at once, then every 50 ms, until it holds or the deadline
        // passes.
        for (long end = System.currentTimeMillis() + 30_000; !res[0] && System.currentTimeMillis() < end; Thread.sleep(50))
            SwingUtilities.invokeAndWait(() -> res[0] = done.getAsBoolean());
        assertTrue(res[0], "no analysis within 30 s");
    }

    @Test
    void analysedPositionFeedsBoardAndGraphAndDeleteClearsIt() throws Exception {
        gs.setEnableAnalysis(true);
        gs.setAnalysisPath(new File("stubs/katago/katago").getAbsolutePath());
        // The two counts differ, so the visit counts asserted below tell which setting each node
        // was analysed with.
        gs.setAnalysisIterations(200);
        gs.setInitialIterations(20);
        GameView view = view("(;GM[1]FF[4]SZ[9]KM[6.5];B[ee];W[cc];B[gc];W[cg])");
        AnalysisPanel panel = new AnalysisPanel();
        panel.setGameView(view);
        Game g = view.getGame();
        Node first = g.getRootNode().getNext();
        // last is the fourth move, W[cg].
        Node last = first.getNext().getNext().getNext();
        SwingUtilities.invokeAndWait(() -> view.setCurrentLocation(last));

        run(view, EditActions.ACTION_ANALYSE_POSITION);
        // the node itself with the full visits, the earlier moves of the line with the initial ones
        await(() -> {
            for (Node n = first; n != null; n = n.getNext())
                if (n.getValueMark() == null || n.getValueMark().getNodeEval() == null)
                    return false;
            return true;
        });
        assertEquals(200, last.getValueMark().getNodeEval().getEvaluation().getVisits());
        assertEquals(20, first.getValueMark().getNodeEval().getEvaluation().getVisits());
        // The first key of the evaluation map is one evaluated point; the current diagram's item
        // at that point must carry an evaluation.
        BoardPosition best = last.getValueMark().getEvaluation().keySet().iterator().next();
        assertNotNull(view.getCurrentDiagram().getBoardItem(best).getEvaluation());
        assertTrue(panel.isVisible());
        // the graph of the game saved with its evaluations, opened in another view
        StringWriter saved = new StringWriter();
        new SGFWriter().writeGame(saved, g.writeGame(), new GameIOConfig());
        AnalysisPanel reopened = new AnalysisPanel();
        reopened.setGameView(view(saved.toString()));
        AnalysisGraph graph = (AnalysisGraph) reopened.getComponent(0);
        assertTrue(reopened.isVisible());
        // The graph holds one analysis node for each of the four moves.
        assertEquals(4, graph.getAnalysisNodes().size());
        assertTrue(graph.getAnalysisNodes().stream().allMatch(e -> e.getEval() != null));

        // the selected moves of the main line lose their analysis
        SwingUtilities.invokeAndWait(() -> view.setCurrentRange(new Location[] {first, last}));
        run(view, EditActions.ACTION_ANALYSIS_DELETE);
        for (Node n = first; n != null; n = n.getNext()) {
            assertNull(n.getValueMark().getNodeEval());
            assertNull(n.getValueMark().getEvaluation());
        }
        // With no analysis left, the panel hides itself.
        assertFalse(panel.isVisible());
    }

    /** A black wall on column D and a white one on column F. */
    private static final String WALLS = "(;GM[1]FF[4]SZ[9]KM[0]"
            + "AB[da][db][dc][dd][de][df][dg][dh][di]AW[fa][fb][fc][fd][fe][ff][fg][fh][fi])";

    @Test
    void territoryEstimateWithAnalysisOffUsesTheBuiltInSearch() throws Exception {
        // With analysis off, the estimate cannot come from the engine.
        gs.setEnableAnalysis(false);
        GameView view = view(WALLS);
        run(view, EditActions.ACTION_SCORE_TERRITORY_AUTO);
        Map<BoardPosition, BoardTerritory> territory = view.getCurrentNode().getValueTerritory().getTerritoryMap();
        // (0,0) lies behind the black wall on D and gets colour 1, and (8,8) lies behind the white
        // wall on F and gets colour 2. (3,4) holds a black stone and has no entry.
        assertEquals(1, territory.get(BoardPosition.getPosition(0, 0)).getColor());
        assertEquals(2, territory.get(BoardPosition.getPosition(8, 8)).getColor());
        assertNull(territory.get(BoardPosition.getPosition(3, 4)));
    }

    @Test
    void engineTestAndScoreAfterAFailedStart() throws Exception {
        gs.setEnableAnalysis(false);
        // test() fails with IOException both when analysis is off and when the path names no
        // program.
        assertThrows(IOException.class, AnalysisState::test);
        gs.setEnableAnalysis(true);
        gs.setAnalysisPath("no-such-katago");
        assertThrows(IOException.class, AnalysisState::test);
        // the built-in estimate, as with no engine
        GameView view = view(WALLS);
        run(view, EditActions.ACTION_SCORE_TERRITORY_AUTO);
        // The failed start does not keep scoring from producing territory.
        assertNotNull(view.getCurrentNode().getValueTerritory());
        gs.setAnalysisPath(new File("stubs/katago/katago").getAbsolutePath());
        // test() returns a stream; its first item, taken blocking, is the engine's version line.
        assertTrue(AnalysisState.test().blockingFirst().startsWith("katago version"));
    }

    @Test
    void analysisPanelDetachedFromItsViewNoLongerFollowsTheGame() throws Exception {
        GameView view = view(WALLS);
        AnalysisPanel panel = new AnalysisPanel();
        panel.setGameView(view);
        // Passing null detaches the panel from the view it had.
        panel.setGameView(null);
        // an edit of the game it showed reaches the panel no more
        run(view, EditActions.ACTION_ADD_PASS);
        assertNull(panel.getGameView());
    }
}
