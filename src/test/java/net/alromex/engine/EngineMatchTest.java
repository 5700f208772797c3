package net.alromex.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import net.alromex.engine.EngineAutoGame.AutoGameResult;
import net.alromex.engine.EngineMatch.EngineInfo;
import net.alromex.engine.EngineMatch.GameSettings;
import net.alromex.engine.board.GroupBoard;
import net.alromex.engine.board.RuleSet;
import net.alromex.gtp.engine.EngineInstance;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;

/**
 * GNU Go (Debian package gnugo) against itself from two finished positions: on 19x19 white is
 * hopelessly behind and resigns; on 9x9 both pass and the board is scored.
 */
class EngineMatchTest {

    /** Stones placed in turn, komi 0.5; the side after the last stone is to move. */
    static Game position(int size, List<BoardPosition> black, List<BoardPosition> white) {
        GroupBoard b = new GroupBoard(RuleSet.GO_CHINESE, size, size);
        b.setKomi2(1);
        for (int ct = 0; ct < Math.max(black.size(), white.size()); ct++) {
            if (ct < black.size()) {
                b.makeMove(black.get(ct), 1);
            }
            if (ct < white.size()) {
                b.makeMove(white.get(ct), 2);
            }
        }
        return b.boardAsSgf(b.moves);
    }

    /** Black owns columns A-P full of single eyes, white R-T; one dame; white to move. */
    static Game whiteLost() {
        List<BoardPosition> black = new ArrayList<>();
        List<BoardPosition> white = new ArrayList<>();
        for (int x = 0; x < 19; x++) {
            for (int y = 0; y < 19; y++) {
                if (x < 15 && x % 2 == 0 && y % 2 == 0 || x == 18 && y % 2 == 0 || x == 16 && y == 18) {
                    continue;
                }
                (x <= 15 ? black : white).add(BoardPosition.getPosition(x, y));
            }
        }
        return position(19, black, white);
    }

    /** Black wall on D, white wall on E: white is ahead by 9.5; black to move. */
    static Game walls() {
        List<BoardPosition> black = new ArrayList<>();
        List<BoardPosition> white = new ArrayList<>();
        for (int y = 0; y < 9; y++) {
            black.add(BoardPosition.getPosition(3, y));
            white.add(BoardPosition.getPosition(4, y));
        }
        return position(9, black, white);
    }

    @Test
    void resignationAndTwoPassesAreBothScored() throws IOException {
        EngineMatch match = new EngineMatch();
        match.setEnginesA(List.of(new EngineInfo(EngineInstance.ENGINE_NAME_GNUGO, "A", null)));
        match.setEnginesB(List.of(new EngineInfo(EngineInstance.ENGINE_NAME_GNUGO, "B", null)));
        GameSettings resign = new GameSettings(true, 19, 0);
        GameSettings passes = new GameSettings(false, 9, 0);
        match.setGameSettings(List.of(resign, passes));
        match.setMstat(new MatchStatus(match));
        EngineMatch.InterfaceFactory gnugo = new EngineMatch.InterfaceFactory() {
            @Override
            public Game createGame(GameSettings s) {
                return s.getBoardSize() == 19 ? whiteLost() : walls();
            }

            @Override
            public EngineInterface createInterface(EngineInfo info, GameSettings s, Game g, int color) throws IOException {
                EngineInterface e = new EngineInstance(info.getId(), "/usr/games/gnugo", List.of("--level", "1"))
                        .createEngineInterface(null);
                e.sessionInit(g, Map.of("color", Integer.toString(color)));
                return e;
            }
        };

        AutoGameResult r = match.playGame(resign, gnugo, 0, 0);
        assertEquals(0, r.getMoveInfo().size());
        assertEquals("b+r", r.getEngineResults().get(0).getRes());
        assertEquals(1, r.getFirstResult().getWinner());

        r = match.playGame(passes, gnugo, 0, 0);
        assertEquals(1, r.getMoveInfo().size());
        assertEquals("W+9.5", r.getEngineResults().get(0).getRes());
        assertEquals(2, r.getFirstResult().getWinner());
        assertEquals("B", r.getSgfGame().getFirstGameinfo().getBlackPlayer());

        // A played black and won the first, white and won the second.
        MatchStatus ms = match.getMstat();
        assertEquals(2, ms.getGames());
        assertEquals(0, ms.getFailed());
        assertEquals(1, ms.getStats()[0][0][0].getWins());
        assertEquals(1, ms.getStats()[0][0][1].getWins());
    }
}
