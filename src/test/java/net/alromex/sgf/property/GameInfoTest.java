/*
 * Reads one game-info record from SGF and checks how ValueInfo turns raw property text into typed
 * values (komi, result, rules, date, ranks, main time and overtime) and back. After the read, the
 * raw setters are given other spellings to show which forms parse and what they mean. The typed
 * setters are then checked to write the normalised text into the raw property.
 */
package net.alromex.sgf.property;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;

import org.junit.jupiter.api.Test;

import net.alromex.engine.board.RuleSet;
import net.alromex.sgf.parser.GameIOConfig;
import net.alromex.sgf.parser.SGFReader;

class GameInfoTest {

    @Test
    void gameInfoMeaning() throws Exception {
        String sgf = "(;GM[1]FF[4]SZ[19]PB[Shusaku]BR[9p]PW[Gennan]WR[7d]KM[6.5]RE[W+3.5]"
                + "RU[Japanese]DT[1846-09-11,12]TM[1800]LT[30]LC[5])";
        ValueInfo info = SGFReader.readGames(new StringReader(sgf), new GameIOConfig()).get(0)
                .getFirstGameinfo();

        // KM is parsed as a number.
        assertEquals(6.5, info.getKomi());
        GameResult res = info.getResult();
        // Winner 2 is White.
        assertEquals(2, res.getWinner());
        assertEquals("W+3.5", res.toString());
        assertSame(RuleSet.GO_JAPANESE, RuleSet.getRuleSet(info.getRules()));
        // A second day given only by its day number is expanded to a full date in the SGF string.
        assertEquals("1846-09-11,1846-09-12", info.getDate().getSgfString());
        // Ranks are compared through PlayerRank: "7d" must equal "7 dan", and the professional
        // rank must sort above it.
        PlayerRank black = new PlayerRank(info.getBlackRank());
        assertEquals(new PlayerRank("7 dan"), new PlayerRank(info.getWhiteRank()));
        assertTrue(black.compareTo(new PlayerRank(info.getWhiteRank())) > 0);
        assertEquals(1800, info.getTime().getSeconds());
        // LT and LC combine into one overtime of LC periods of LT seconds each.
        GameOverTime ot = info.getOverTime();
        assertEquals("5x30 byo-yomi", ot.getSgfString());
        assertEquals(5, ot.getPeriods());
        assertEquals(30, ot.getPeriodTime());

        // The test expects this text form of komi to read as 5.0, and a negative integer to read
        // as well.
        info.setKomiRaw("2又1/2子");
        assertEquals(5.0, info.getKomi());
        info.setKomiRaw("-3");
        assertEquals(-3.0, info.getKomi());

        // Results are case-insensitive on input; toString writes upper case and R for resignation.
        info.setResultRaw("b+r");
        assertEquals(1, info.getResult().getWinner());
        assertEquals("B+R", info.getResult().toString());
        // Draw counts as a result with winner 0; Void counts as no result.
        info.setResultRaw("Draw");
        assertTrue(info.getResult().hasResult());
        assertEquals(0, info.getResult().getWinner());
        info.setResultRaw("Void");
        assertFalse(info.getResult().hasResult());
        // setResult writes the normalised form back, so "w+Resign" becomes "W+R".
        info.setResult(new GameResult("w+Resign"));
        assertEquals("W+R", info.getResultRaw());

        // The lower-case names sent to KataGo read back as the same rules.
        for (RuleSet rs : new RuleSet[] { RuleSet.GO_CHINESE, RuleSet.GO_AGA, RuleSet.GO_TT,
                RuleSet.GO_NZ, RuleSet.GO_JAPANESE }) {
            // Each lower-case name must map back to the identical RuleSet instance.
            info.setRulesRaw(rs.getName().toLowerCase());
            assertSame(rs, RuleSet.getRuleSet(info.getRules()));
        }
        // A rule built in code writes its own display name, and RuleSet lookup finds the matching
        // constant.
        info.setRules(GameRule.createAtarigo(3));
        assertEquals("Atarigo 3", info.getRulesRaw());
        assertTrue(info.getRules().isAtarigo());
        assertSame(RuleSet.ATARIGO3, RuleSet.getRuleSet(info.getRules()));
    }
}
