/*
 * Tests the level system. Atari-go attempts are checked for move numbering, ending on a capture
 * and undo. Attempts built from GameParameters must round-trip through SGF with their level spec,
 * identifier, engine state and hints. It also covers the text and Java serialization forms of
 * LevelSpec, LevelState parsing, and which levels a LevelCollection unlocks after a pass. PARS is
 * shared by the parameter tests, and TestCollection registers itself in a shared map so
 * collections can find each other by id.
 */
package net.alromex.engine.levels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import net.alromex.protocols.json.play.GameParameters;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.parser.GameIOConfig;
import net.alromex.sgf.parser.SGFReader;
import net.alromex.sgf.parser.SGFWriter;

class LevelsTest {

    /** Human white on 9x9, two handicap stones, komi 0.5. */
    static final GameParameters PARS = GameParameters.builder()
            .humanColor(2).boardsize(9).handicap(2).komi2(1).build();

    static BoardPosition pos(int x, int y) {
        return BoardPosition.getPosition(x, y);
    }

    /**
     * Parses the SGF text with a default GameIOConfig and keeps only the first game.
     */
    static Game read(String sgf) throws Exception {
        return SGFReader.readGames(new StringReader(sgf), new GameIOConfig()).get(0);
    }

    @Test
    void atarigoAttempt() {
        // With atarigoMoves(1), getAtariCapture returns 1, so the first capture ends the game.
        GameParameters par = GameParameters.builder().humanColor(1).boardsize(9).atarigoMoves(1).build();
        AttemptGameState ag = AttemptGameState.createAtarigo(new LevelSpec("cg1-0", 0), "Alice", par);
        assertTrue(ag.isAtarigo());
        assertEquals(1, ag.getAtariCapture());
        // The human takes colour 1, so the engine plays colour 2.
        assertEquals(2, ag.getEngineColor());
        // addMove returns the number of the move just added, counting from 1.
        assertEquals(1, ag.addMove(1, pos(1, 0)));
        assertEquals(2, ag.addMove(2, pos(0, 0)));
        assertFalse(ag.gameEnded());
        // Black's stones at (1,0) and (0,1) take the last two liberties of White's corner stone at
        // (0,0).
        assertEquals(3, ag.addMove(1, pos(0, 1))); // captures the white corner stone
        assertTrue(ag.gameEnded());
        assertEquals(-1, ag.atarigoScore()); // the white prisoner reached the limit
        ag.setResult("B+R");
        assertTrue(ag.hasResult());
        assertEquals(1, ag.getResult().getWinner());

        // undoMove(3) takes back the capturing move, and with it the stored result and the ended
        // state, leaving move 2 as the last with Black to play.
        assertTrue(ag.undoMove(3));
        assertFalse(ag.hasResult());
        assertFalse(ag.gameEnded());
        assertEquals(2, ag.getLastMoveNumber());
        assertEquals(1, ag.getNextToPlay());
    }

    @Test
    void gameFromParametersSavedAndLoaded() throws Exception {
        // Level 2 of GO0-09 carries PARS, so the attempt takes its colours, handicap and komi from
        // those parameters.
        LevelSpec spec = new LevelSpec("GO0-09", GameLevel.builder().level(2).params(PARS).build());
        AttemptGameState ag = new AttemptGameState(spec);
        // The human is White under PARS, so the engine is Black. After the two handicap stones
        // White moves first, which is why the human's first move is colour 2.
        ag.createFromParameters("Bob", "client-1");
        assertEquals(1, ag.getEngineColor());
        assertEquals(2, ag.getHandicap());
        assertEquals(0.5f, ag.getKomi());
        ag.addMove(2, pos(2, 2));
        // The engine state string and the hint list are stored with the game, so both must come
        // back after the SGF round trip below.
        ag.setLastEngineState("visits=100;");
        ag.setLastHints(List.of(pos(6, 6)));
        assertEquals(List.of(pos(6, 6)), new ArrayList<>(ag.commitGetHintPositions()));

        // The game is written to SGF text and read into a new attempt, so the level spec,
        // identifier, colours, handicap and next player must all be recoverable from the file
        // alone.
        StringWriter out = new StringWriter();
        new SGFWriter().writeGame(out, ag.getGame().writeGame(), new GameIOConfig());
        AttemptGameState back = new AttemptGameState(new SGFFile(read(out.toString())));
        assertEquals(spec, back.getLevelSpec());
        assertEquals(ag.getGuid(), back.getGuid());
        assertEquals(1, back.getEngineColor());
        assertEquals(2, back.getHandicap());
        // After the handicap and White's move, Black is to play in the reloaded game too.
        assertEquals(1, back.getNextToPlay());
        assertEquals("visits=100;", back.getLastEngineState());
        assertEquals(List.of(pos(6, 6)), new ArrayList<>(back.commitGetHintPositions()));

        // No level spec in the game: the colours come from the player names.
        AttemptGameState plain = new AttemptGameState(new SGFFile(read("(;SZ[9]PB[Hactar]PW[Carol];B[ee])")));
        // Without a level spec getLevel is null, yet the engine still gets a colour, here Black.
        assertNull(plain.getLevel());
        assertEquals(1, plain.getEngineColor());
    }

    @Test
    void levelSpecsAndStates() throws Exception {
        LevelSpec spec = new LevelSpec("GO0-09", GameLevel.builder().level(4).params(PARS).build());
        String text = spec.toString();
        // toString writes the id, '@' and the level number, then a part in braces that the text
        // constructor must parse back into an equal spec with the same hash code.
        assertTrue(text.startsWith("GO0-09@4{"));
        LevelSpec back = new LevelSpec(text);
        assertEquals(spec, back);
        assertEquals(spec.hashCode(), back.hashCode());
        // toStringCompat leaves out the part in braces and keeps only id and level.
        assertEquals("GO0-09@4", back.toStringCompat());
        assertNotEquals(spec, new LevelSpec("GO0-09", 4)); // same level, no parameters

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The spec must also come back equal from Java serialization.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(spec);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            assertEquals(spec, in.readObject());
        }

        // Text after the level number that begins with '+' does not affect equality: the spec
        // equals one built from the id and level 7 alone.
        LevelSpec plain = new LevelSpec("cg3-0@7+x");
        assertEquals(new LevelSpec("cg3-0", 7), plain);
        // LevelState.parse reads the dash-separated numbers and toString writes them back
        // unchanged, while the level number comes from the spec.
        LevelState st = LevelState.parse(plain, "5-1-4");
        assertEquals("5-1-4", st.toString());
        assertEquals(7, st.getLevelNro());
    }

    @Test
    void nextLevelsUnlockedAfterPass() {
        Map<String, LevelCollection> all = new HashMap<>();
        LevelCollection atari = new TestCollection("cg3-0", 3, all);
        LevelCollection go = new TestCollection("GO0-09", 5, all);
        // isPassed accepts the state (2, 1, 1) and rejects (2, 0, 2); how the three numbers are
        // judged is up to LevelCollection.isPassed.
        LevelState won = new LevelState(atari.getLevelSpec(1), 2, 1, 1);
        assertTrue(atari.isPassed(won));
        assertFalse(atari.isPassed(new LevelState(atari.getLevelSpec(1), 2, 0, 2)));
        // Passing level 1 of cg3-0 unlocks that collection's level 2 and, through getEnableAfter,
        // level 0 of GO0-09.
        assertEquals(Set.of(atari.getLevelSpec(2), go.getLevelSpec(0)), atari.enableAfter(won));
        // Level 0 unlocks only level 1 of its own collection, which equals a plain LevelSpec built
        // from id and number.
        assertEquals(Set.of(new LevelSpec("cg3-0", 1)), atari.enableAfter(0));
        assertEquals(Set.of(go.getLevelSpec(0)), atari.enableAfter(2)); // the last level
    }

    /** Level 1 of the atari collection unlocks the go collection. */
    static class TestCollection extends LevelCollection {
        /**
         * A registry shared by all collections in a test and filled by each constructor, so
         * getCollectionOld can resolve the ids that getEnableAfter names.
         */
        private final Map<String, LevelCollection> all;

        TestCollection(String id, int count, Map<String, LevelCollection> all) {
            super(id, count);
            this.all = all;
            all.put(id, this);
        }

        @Override
        public LevelCollection getCollectionOld(String name) {
            return all.get(name);
        }

        @Override
        public int getHumanColor(GameLevel lvl) {
            return 1;
        }

        @Override
        public List<String> getEnableAfter(int levelNro) {
            // Returning null adds nothing beyond the collection's own next level; only level 1 of
            // an atari collection names a further one.
            return isAtariGo() && levelNro == 1 ? List.of("GO0-09") : null;
        }
    }
}
