package net.alromex.engine.mc;

import net.alromex.engine.board.GroupBoard;
import net.alromex.engine.board.RuleSet;

/**
 * Base of the Monte-Carlo playout boards; the 3x3/5x5 pattern readers come from GroupBoard.
 */
public class PatternBoard extends GroupBoard {

    protected PatternBoard(RuleSet rules, int xs, int ys) {
        super(rules, xs, ys);
    }
}
