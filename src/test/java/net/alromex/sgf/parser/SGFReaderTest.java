/*
 * Parses a two-game SGF collection and checks the tree and the property values it yields. It
 * checks that writing and reading again gives the same text, and that malformed input throws
 * SGFReadError. The global CGoban-circle and ignore-property settings must change what is read.
 */
package net.alromex.sgf.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.SGFSettings;
import net.alromex.sgf.board.BoardLabel;
import net.alromex.sgf.property.ValueFigure;

class SGFReaderTest {

    /**
     * The first game packs root info, setup stones, an unknown property, escaped brackets and
     * colons, and a pass move with three continuations, plus figure, territory and annotation
     * properties. The second game is a short 9×9 one.
     */
    private static final String COLLECTION =
        "(;GM[1]FF[4]SZ[19]GN[Test]PB[Black]PW[White]KM[6.5]RE[W+3.5]DT[2024-01-02]"
        + "AB[dd][pp:qq]AW[dp]PL[W]XX[a][b]C[root comment\nsecond line]"
        + ";W[pd]C[first\\] move]LB[qd:A][qc:x\\:y]TR[dc]MA[de]SQ[df]"
        + ";B[]N[pass]"
        + "(;W[qf]TB[aa:bb]TW[ss]FG[0:Figure 1]MN[1]YY[kept];B[qh])"
        + "(;W[nc]BM[1]DD[ab:ac])"
        + "(;AE[dd]AB[cc]))"
        + "(;SZ[9]AP[Test:1];B[ee];W[ec])";

    static List<Game> read(String sgf) throws Exception {
        return SGFReader.readGames(new StringReader(sgf), new GameIOConfig());
    }

    static String write(Game g) throws Exception {
        StringWriter w = new StringWriter();
        new SGFWriter().writeGame(w, g.writeGame(), new GameIOConfig());
        return w.toString();
    }

    @Test
    void roundTripKeepsTreeAndProperties() throws Exception {
        List<Game> games = read(COLLECTION);
        assertEquals(2, games.size());
        Game g = games.get(0);
        Node root = g.getRootNode();
        assertEquals("Black", root.getValueInfo().getTextValues().get("PB"));
        // AB[dd] gives one stone and the compressed range pp:qq gives a 2×2 block of four, so
        // there are five black stones.
        assertEquals(5, root.getValueSetup().getColorCount(1));
        // PL[W] sets white, colour 2, as next to play.
        assertEquals(2, root.getValueSetup().getNextToPlay());
        assertEquals("root comment\nsecond line", root.getComment());

        Node first = root.getNext();
        assertEquals("first] move", first.getComment());
        List<BoardLabel> labels = first.getValueMark().getLabel();
        // The escaped colon in qc:x\:y stays part of the label text.
        assertTrue(labels.stream().anyMatch(l -> "x:y".equals(l.getLabel())));
        // TR, MA and SQ each add one markup, so there are three.
        assertEquals(3, first.getValueMark().getMarkup().size());

        Node pass = first.getNext();
        // An empty B value is a pass. Of its three continuations one is the main line, so only two
        // count as children.
        assertTrue(pass.getBoardMove().getPosition().isPass());
        assertEquals(2, pass.getChildCount());
        Node fig = pass.getNext();
        ValueFigure vf = fig.getValueFigure();
        assertEquals("Figure 1", vf.getDiagramTitle());
        // TB[aa:bb] covers four points and TW[ss] one, five in all.
        assertEquals(5, fig.getValueTerritory().getTerritory().size());
        // B[qh] is x 16 (q) and y 7 (h).
        assertEquals(BoardPosition.getPosition(16, 7), fig.getNext().getBoardMove().getPosition());
        assertEquals(9, games.get(1).getXSize());

        String out = write(g);
        // Unknown properties such as XX and YY are written back unchanged.
        assertTrue(out.contains("XX[a][b]"), out);
        assertTrue(out.contains("YY[kept]"), out);
        Game again = read(out).get(0);
        // Writing the re-read game must give the same text, so the output is stable after one
        // round trip.
        assertEquals(out, write(again));
        assertEquals(write(games.get(1)), write(read(write(games.get(1))).get(0)));
    }

    @Test
    void pictureWithoutNumberStillSetsItsView() throws Exception {
        ValueFigure vf = read("(;SZ[9]WX[Picture=abcdxyz];B[ee])").get(0).getRootNode().getValueFigure();
        // The view is filled even though the value carries no number, and so no new number is set.
        assertEquals(9, vf.getView().size());
        assertNull(vf.getNewNumber());
    }

    @Test
    void malformedTextGivesReadError() {
        // Each entry breaks a different rule of the syntax or of a property's value.
        String[] bad = {
            "(;B[aa]",              // missing ')'
            "(;B[aa]))",            // extra ')'
            "(;B[aa",               // value not closed
            "(;C[text",             // value not closed
            "(B[aa])",              // tree without node
            "(;B[a1])",             // not a point
            "(;SZ[9];MN[x])",       // not a number
            "(;SZ[99])",            // board too large
            "(;B)",                 // property without value
            "(;BL[])",              // empty time left
            "no game here",
        };
        for (String s : bad) {
            // The input string is passed as the message, so a failure names the string that did
            // not throw.
            assertThrows(SGFReadError.class, () -> read(s), s);
        }
    }

    @Test
    void readerHonoursCGobanCircleAndIgnoreSettings() throws Exception {
        // The settings are global, so the circle mode and the ignore set are restored in finally.
        SGFSettings set = SGFSettings.getSGFSettings();
        int circle = set.getIgnoreCGobanCircle();
        try {
            set.setIgnoreCGobanCircle(SGFSettings.CGOBAN2_CIRCLE_WHEN_CGOBAN);
            set.getIgnorePropertySet().add("ZZ");
            Node cgoban = read("(;AP[CGoban:3];B[dd]CR[dd][ee]ZZ[x])").get(0).getRootNode().getNext();
            // With the CGoban mode on and AP naming CGoban, the circle on the move's own point dd
            // is dropped. ZZ is in the ignore set, so it leaves no unknown value.
            assertEquals(1, cgoban.getValueMark().getMarkup().size());
            assertNull(cgoban.getValueUnknown());
            Node other = read("(;AP[Other];B[dd]CR[dd][ee])").get(0).getRootNode().getNext();
            // For another application both circles stay.
            assertEquals(2, other.getValueMark().getMarkup().size());
            set.setIgnoreCGobanCircle(SGFSettings.CGOBAN2_CIRCLE_NONE);
            // With mode NONE, the circle on the move's point is kept even for CGoban.
            assertFalse(read("(;AP[CGoban:3];B[dd]CR[dd])").get(0).getRootNode().getNext()
                    .getValueMark().getMarkup().isEmpty());
        } finally {
            set.setIgnoreCGobanCircle(circle);
            set.getIgnorePropertySet().remove("ZZ");
        }
    }
}
