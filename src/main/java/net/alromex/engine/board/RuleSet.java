/*
 * Describes an immutable game variant: the game type, ko and suicide policy, scoring flags,
 * handicap bonus and atari capture count. Lombok generates the getters, equality, builder and
 * all-fields constructor. A set of predefined constants covers common Go rules and three Atarigo
 * variants. getRuleSet turns a parsed GameRule into one of these constants.
 */
package net.alromex.engine.board;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import net.alromex.sgf.property.GameRule;

/** A class to represent various rule sets.
*/
@Getter @EqualsAndHashCode @ToString @AllArgsConstructor @Builder
public class RuleSet
{
    public static final int GAME_ATARIGO = 1;
    public static final int GAME_GO = 2;

    public static final int KO_NONE = 0;
    public static final int KO_SIMPLE = 1;
    public static final int KO_POSITIONAL = 2;
    public static final int KO_SITUATIONAL = 3;

    public static final int SUICIDE_ALLOWED = 0;
    public static final int SUICIDE_FORBIDDEN = 1;

    public static final int BONUS_NONE = 0;
    public static final int BONUS_LESS_ONE = 1;
    public static final int BONUS_FULL = 2;

    /**
     * The three Atarigo sets differ only in atariCapture and koRule. Builder fields that are not
     * set default to 0 or false, so territory, captureAll, passStones and handicapBonus stay off
     * here.
     */
    public static final RuleSet ATARIGO1
            = bldr("Atarigo", GAME_ATARIGO).atariCapture(1).koRule(KO_NONE).suicideRule(SUICIDE_FORBIDDEN).build();
    public static final RuleSet ATARIGO3
            = bldr("Atarigo", GAME_ATARIGO).atariCapture(3).koRule(KO_SIMPLE).suicideRule(SUICIDE_FORBIDDEN).build();
    public static final RuleSet ATARIGO5
            = bldr("Atarigo", GAME_ATARIGO).atariCapture(5).koRule(KO_SIMPLE).suicideRule(SUICIDE_FORBIDDEN).build();

    /**
     * GO_JAPANESE and GO_NZ set no handicapBonus, so it takes the builder default of 0, which is
     * BONUS_NONE.
     */
    public static final RuleSet GO_JAPANESE
            = bldr("Japanese", GAME_GO).territory(true).koRule(KO_SIMPLE).suicideRule(SUICIDE_FORBIDDEN).build();
    public static final RuleSet GO_CHINESE
            = bldr("Chinese", GAME_GO).koRule(KO_SIMPLE).suicideRule(SUICIDE_FORBIDDEN).handicapBonus(BONUS_FULL).build();
    public static final RuleSet GO_AGA
            = bldr("AGA", GAME_GO).koRule(KO_SITUATIONAL).suicideRule(SUICIDE_FORBIDDEN).handicapBonus(BONUS_LESS_ONE).passStones(true).build();
    public static final RuleSet GO_TT
            = bldr("Tromp-Taylor", GAME_GO).koRule(KO_POSITIONAL).suicideRule(SUICIDE_ALLOWED).captureAll(true).build();

    public static final RuleSet GO_NZ
            = bldr("NZ", GAME_GO).koRule(KO_POSITIONAL).suicideRule(SUICIDE_ALLOWED).build();

    /**
     * Every field, name included, takes part in the generated equals and hashCode.
     */
    private final String name;
    private final int gameType;
    private final int atariCapture;
    private final int koRule;
    private final int suicideRule;
    private final boolean territory;
    private final boolean captureAll;
    private final boolean passStones;
    private final int handicapBonus;

    /**
     * Shared starting point for the predefined constants; it fixes only the name and gameType.
     */
    private static RuleSetBuilder bldr(String name, int type)
    {
        return RuleSet.builder().name(name).gameType(type);
    }

    /**
     * Returns the same name the set was built with.
     */
    public String getSgfRule()
    {
        return name;
    }

    /**
     * A null rule gives GO_JAPANESE, and any rule number not listed falls back to GO_CHINESE.
     */
    public static RuleSet getRuleSet( GameRule gr )
    {
        if (gr == null) return GO_JAPANESE;
        switch (gr.getRuleNro())
        {
            case 5:
                return GO_CHINESE;
            case 3:
                return GO_JAPANESE;
            case 1:
                return GO_AGA;
            case 6:
                return GO_TT;
            case 7:
                // Any capture count other than 3 or 5 falls through to ATARIGO1.
                if (gr.getAtarigoCapture() == 3) return ATARIGO3;
                if (gr.getAtarigoCapture() == 5) return ATARIGO5;
                return ATARIGO1;
            case 4:
                return GO_NZ;
            default:
                return GO_CHINESE;
        }
    }
}
