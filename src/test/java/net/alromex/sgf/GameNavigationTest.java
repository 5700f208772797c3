/*
 * Walks a small game with one side variation forward and back in reading order. It also builds
 * node paths from the root and converts locations to and from integer index paths.
 */
package net.alromex.sgf;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.alromex.sgf.parser.GameIOConfig;
import net.alromex.sgf.parser.SGFReader;

class GameNavigationTest {

    @Test
    void stepPathAndIndexPath() throws Exception {
        Game g = SGFReader.readGames(new StringReader(
                "(;C[r];B[aa];W[bb](;B[cc];W[dd])(;B[ee]))"), new GameIOConfig()).get(0);
        Variation main = g.getRoot();
        Node r = main.getNodeAt(0), baa = main.getNodeAt(1), wbb = main.getNodeAt(2);
        Node bcc = main.getNodeAt(3), wdd = main.getNodeAt(4);
        // The side line at W[bb] holds only B[ee], while the main line goes on with B[cc] and
        // W[dd].
        Variation var = wbb.getVariationAt(0);
        Node bee = var.getNodeAt(0);

        // Reading order: r Baa Wbb (variation) Bee Bcc Wdd.
        assertSame(baa, g.stepNext(r, true));
        // With true, stepping enters variations before the main continuation; with false it stays
        // on the main line.
        assertSame(bee, g.stepNext(wbb, true));
        assertSame(bcc, g.stepNext(bee, true));
        assertNull(g.stepNext(wdd, true));
        assertSame(bcc, g.stepNext(wbb, false));
        assertSame(bee, g.stepBack(bcc, true));
        // Stepping back from a variation's first node stops at the Variation itself before
        // reaching the parent node.
        assertSame(var, g.stepBack(bee, true));
        assertSame(wbb, g.stepBack(var, true));
        assertNull(g.stepBack(r, true));
        assertSame(wbb, g.stepBack(bee, false));

        // The path runs from the root to the second argument; with a single argument it follows
        // the main line on to its end.
        assertEquals(List.of(r, baa, wbb, bee), Game.getLinearSequence(bee, bee));
        assertEquals(List.of(r, baa, wbb), Game.getLinearSequence(baa, wbb));
        assertEquals(List.of(r, baa, wbb, bcc, wdd), Game.getLinearSequence(baa));
        assertSame(wbb, bee.getPreviousInPath());
        // The main continuation is listed before the variations.
        assertEquals(List.of(bcc, bee), List.copyOf(wbb.getContinuations()));
        assertEquals(BoardPosition.getPosition(1, 1), baa.getNextLinearMove().getPosition());

        // Index 2 on the main line is W[bb], then variation 0, then node 0 of that variation,
        // B[ee]. The shorter path {2, 0} names the variation itself.
        assertArrayEquals(new int[] { 2, 0, 0 }, Game.getLocationToInt(bee));
        assertSame(bee, g.getIntToLocation(new int[] { 2, 0, 0 }));
        assertSame(var, g.getIntToLocation(new int[] { 2, 0 }));
        assertSame(wdd, g.getIntToLocation(Game.getLocationToInt(wdd)));
        // An index out of range gives null, and so does a node that belongs to no game.
        assertNull(g.getIntToLocation(new int[] { 9 }));
        assertNull(Game.getLocationToInt(new Node()));
    }
}
