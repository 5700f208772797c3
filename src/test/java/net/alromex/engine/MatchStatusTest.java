/*
 * Checks that a game recorded with addFailed raises only the fails count and leaves games and wins
 * alone. printStat therefore works from one win in one game, and the expected line fixes the
 * centre at 0.6033 with bounds 0.2065 to 1.0.
 */
package net.alromex.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class MatchStatusTest {

    @Test
    void failedGamesDoNotShrinkTheSample() {
        MatchStatus ms = new MatchStatus(1, 1, 1);
        ms.addResult(0, 0, 0, true);
        ms.addFailed(0, 0, 0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ms.printStat(new PrintStream(out, true), new EngineMatch.GameSettings[] {new EngineMatch.GameSettings(true, 9, 0)});
        // One win in one game: (1 + z²/2) / (1 + z²) with z = 1.96.
        assertEquals(String.format("stat MatchStatus.Stats(wins=1, games=1, fails=1)  %.4f (%.4f-%.4f)\n", 0.6033, 0.2065, 1.0),
                out.toString());
    }
}
