/*
 * Exercises KataProcess and KataUtils against the program at stubs/katago/katago, which one shared
 * process runs: it starts before all tests and terminates after them. Two tests start their own
 * short sh scripts to produce specific output lines or an early exit. Responses come as RxJava
 * Observables, which the tests block on with 30-second timeouts. Results are merged into a node's
 * ValueMark through a background GameEditor, saved and read back, and scoring results become
 * territory marks on the root node.
 */
package net.alromex.katago;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.TestObserver;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.alromex.analysis.Scoring;
import net.alromex.engine.board.GroupBoard;
import net.alromex.engine.board.RuleSet;
import net.alromex.protocols.json.analysis.KatagoRequest;
import net.alromex.protocols.json.analysis.KatagoResponse;
import net.alromex.protocols.json.analysis.ScoreRequest;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Node;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.board.BoardTerritory;
import net.alromex.sgf.parser.GameIOConfig;
import net.alromex.sgf.parser.SGFReader;
import net.alromex.sgf.property.MoveEvaluation;
import net.alromex.sgf.property.ValueMark;

/**
 * The KataGo jobs of the editor (alromex.gui.analysis.AnalysisState, EditActions), joined the
 * same way, against the KataGo stand-in stubs/katago/katago.
 */
class KataGoAnalysisTest {

    /**
     * Static, so all tests share the process that startStandIn opens.
     */
    static KataProcess kata;

    @BeforeAll
    static void startStandIn() throws IOException {
        // as AnalysisState.buildKataCommand: the absolute program, then "analysis"
        kata = new KataProcess(List.of(new File("stubs/katago/katago").getAbsolutePath(), "analysis"));
        kata.start();
    }

    @AfterAll
    static void stopStandIn() {
        kata.terminate();
    }

    /**
     * Parses SGF text and returns its first game.
     */
    static Game readGame(String sgf) throws Exception {
        return SGFReader.readGames(new StringReader(sgf), new GameIOConfig()).get(0);
    }

    /**
     * EditActions.doAnalysis: each result goes into the node's mark in its own edit.
     */
    static void evaluate(Game g, Node n, GroupBoard gb, List<KatagoRequest> requests) {
        // blockingForEach runs the callback on the calling thread for each result and returns when
        // the stream completes. The 30-second timeout applies between results. The commit in
        // finally closes each edit even if the merge throws.
        KataUtils.searchBoard(kata, requests, gb).timeout(30, SECONDS).blockingForEach(sa -> {
            GameEditor editor = g.getBackgroundEditor();
            try {
                ValueMark mark = editor.editCreateMark(n);
                sa.mergeAnalysis(editor, gb, mark);
            } finally {
                editor.commit();
            }
        });
    }

    @Test
    void versionQueryIsAnswered() {
        KatagoRequest request = KatagoRequest.builder().id("v1").action("query_version").build();
        // as AnalysisState.test; the answer may come before the subscription
        Observable<String> version = kata.doKatagoAnalysis(request).map(t -> "katago version " + t.getVersion());
        // Only the first emitted item is taken, and its version must be one token without spaces.
        assertTrue(version.timeout(30, SECONDS).blockingFirst().matches("katago version \\S+"));
    }

    @Test
    void analysisIsMergedIntoTheMarkSavedAndReadBack(@TempDir Path dir) throws Exception {
        File file = dir.resolve("game.sgf").toFile();
        Files.writeString(file.toPath(), "(;GM[1]FF[4]SZ[9]KM[6.5]RU[Japanese];B[ee];W[cc];B[gc];W[cg])");
        SGFFile sgf = new SGFFile();
        sgf.readFile(file);
        Game game = sgf.getGame(0);
        Node node = game.getRoot().getLastNode();
        GroupBoard gb = new GroupBoard(game, node);
        // The 200 here is the visit count that is checked after reading the file back.
        evaluate(game, node, gb, KataUtils.createAnalysisSearchPair(gb, game.getFirstGameinfo().getRules(),
                200, null, 0, 1.0f, null, false));
        // Writes the merged analysis into the same file that was read.
        sgf.writeFile();

        SGFFile back = new SGFFile();
        back.readFile(file);
        Node read = back.getGame(0).getRoot().getLastNode();
        GroupBoard readBoard = new GroupBoard(back.getGame(0), read);
        ValueMark mark = read.getValueMark();
        assertTrue(mark.hasValidMoveAnalysis(readBoard));
        // With the same 200 visits and no restriction, the mark read back must need no new search.
        assertFalse(mark.redoAnalysis(readBoard, 200, null, 0));
        assertEquals(200, mark.getNodeEval().getEvaluation().getVisits());
        // the best move first, its line going on with the white reply
        Map.Entry<BoardPosition, MoveEvaluation> best = mark.getEvaluation().entrySet().iterator().next();
        assertTrue(readBoard.isLegalMove(best.getKey()));
        List<MoveEvaluation.MoveSeq> line = best.getValue().getSequence();
        assertEquals(best.getKey(), line.get(0).getPosition());
        // Four moves have been played, so black (1) plays first in the line and white (2) replies.
        assertEquals(List.of(1, 2), List.of(line.get(0).getColor(), line.get(1).getColor()));
    }

    @Test
    void restrictedSearchGivesExtraVisitsToThePermittedMovesOnly() throws Exception {
        Game game = readGame("(;GM[1]FF[4]SZ[9]KM[6.5];B[ee];W[cc])");
        Node node = game.getRoot().getLastNode();
        GroupBoard gb = new GroupBoard(game, node);
        // The permitted moves are the two opposite corners.
        Set<BoardPosition> permitted = Set.of(BoardPosition.getPosition(0, 0), BoardPosition.getPosition(8, 8));
        evaluate(game, node, gb, KataUtils.createAnalysisSearchPair(gb, null, 100, permitted, 100, 1.0f, null, false));

        ValueMark mark = node.getValueMark();
        assertFalse(mark.redoAnalysis(gb, 100, permitted, 100));
        // A move has extra visits exactly when it is permitted, on both sides of the check.
        mark.getEvaluation().forEach((pos, me) -> assertEquals(permitted.contains(pos), me.getExtraVisit() > 0, pos.toString()));
    }

    @Test
    void scoringPutsTerritoryMarksOnTheNode() throws Exception {
        // a black wall on column D and a white one on column F
        Game game = readGame("(;GM[1]FF[4]SZ[9]KM[0]"
                + "AB[da][db][dc][dd][de][df][dg][dh][di]AW[fa][fb][fc][fd][fe][ff][fg][fh][fi])");
        Node root = game.getRootNode();
        GroupBoard gb = new GroupBoard(game, root);
        // blockingLast waits for completion and keeps the final scoring.
        Scoring scoring = KataUtils.scoreBoard(kata, new ScoreRequest(gb), 100).timeout(30, SECONDS).blockingLast();
        // as EditActions.ScoreTerritory with AnalysisState.score
        GameEditor editor = game.getBackgroundEditor();
        Node marked;
        try {
            // changeScoring writes the estimate as territory marks and returns the node that
            // carries them.
            marked = scoring.getTerritoryEstimate(gb).changeScoring(editor, root, true);
        } finally {
            editor.commit();
        }
        Map<BoardPosition, BoardTerritory> territory = marked.getValueTerritory().getTerritoryMap();
        // 81 points less 18 stones leave 63 empty. Columns A-C (27) are black and G-J (27) are
        // white, which makes 54; column E between the walls has no mark.
        assertEquals(54, territory.size());
        assertEquals(1, territory.get(BoardPosition.getPosition(0, 0)).getColor());
        assertEquals(2, territory.get(BoardPosition.getPosition(8, 8)).getColor());
        assertNull(territory.get(BoardPosition.getPosition(4, 4)));
        // (4,4) lies in the neutral column E, and (3,4) is a black stone, so neither carries a
        // territory mark.
        assertNull(territory.get(BoardPosition.getPosition(3, 4)));
    }

    @Test
    void aSingleSearchStartsWithAResult() {
        GroupBoard gb = new GroupBoard(RuleSet.GO_JAPANESE, 9, 9);
        // A single request of 50 visits; the first item must already hold root data.
        List<KatagoRequest> one = KataUtils.createAnalysisSearchPair(gb, null, 50, null, 0, null, null, false);
        assertNotNull(KataUtils.searchBoard(kata, one, gb).timeout(30, SECONDS).blockingFirst().getRoot());
    }

    @Test
    void closedQueryEndsWithItsLastResult() throws Exception {
        GroupBoard gb = new GroupBoard(RuleSet.GO_JAPANESE, 9, 9);
        // The visit limit is so large that the search runs until the query is closed.
        KatagoRequest req = KataUtils.createAnalysisSearch(gb, null, KataUtils.ROOT_WIDTH_DEFAULT,
                1_000_000_000, null, 0.05f).build();
        Observable<KatagoResponse> responses = kata.doKatagoAnalysis(req);
        TestObserver<KatagoResponse> seen = responses.test();
        // The first response must arrive while the search is still running.
        assertTrue(responses.timeout(30, SECONDS).blockingFirst().isDuringSearch());

        kata.closeRequest(req.getId());
        // await returns true once seen has terminated within 30 seconds. The last value must be a
        // final result with fewer visits than the limit.
        assertTrue(seen.await(30, SECONDS));
        KatagoResponse last = seen.values().get(seen.values().size() - 1);
        assertFalse(last.isDuringSearch());
        assertTrue(last.getRootInfo().getVisits() < 1_000_000_000);
    }

    @Test
    void generalErrorAndQueryWarningLeaveTheQueryRunning() throws Exception {
        // KataGo's general errors carry no id; a warning comes before the results of its query
        KataProcess proc = new KataProcess(List.of("sh", "-c", "read q; echo '{\"error\":\"bad config\"}';"
                + " echo '{\"id\":\"q1\",\"warning\":\"rules converted\"}';"
                + " echo '{\"id\":\"q1\",\"rootInfo\":{\"visits\":5}}'; read q"));
        proc.start();
        try {
            KatagoResponse resp = proc.doKatagoAnalysis(KatagoRequest.builder().id("q1").build())
                    .timeout(30, SECONDS).blockingLast();
            assertEquals(5, resp.getRootInfo().getVisits());
        } finally {
            proc.terminate();
        }
    }

    @Test
    void aPendingQueryFailsWhenTheEngineEnds() throws Exception {
        // The script exits after reading one line, so the open query must end with an IOException.
        KataProcess proc = new KataProcess(List.of("sh", "-c", "read q"));
        proc.start();
        try {
            TestObserver<KatagoResponse> seen = proc.doKatagoAnalysis(KatagoRequest.builder().id("q1").build()).test();
            assertTrue(seen.await(30, SECONDS));
            seen.assertError(IOException.class);
        } finally {
            proc.terminate();
        }
    }
}
