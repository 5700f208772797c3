package net.alromex.protocols.json.analysis;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import net.alromex.util.NoObfuscation;

/**
 * Additional data associated with entire game and used for
 * conducting the analysis of its moves.
 */
@Builder(toBuilder = true)
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
@ToString
public class GameExtraInfo implements NoObfuscation {

    /**
     * Model ID to be used for parameterized players.
     */

    public static int MODEL_ID_PLAYERS = 100;


    /** Game context as integer ID.
     */
    private Integer gameContext;

    /**
     * Model ID for this game if players are parameterized.
     * Can be <code>null</code> when player parameters are not used.
     */

    private Integer playerModelId;


    /**
     * Vector of player parameters.
     */
    private float[] playerParams;

    /**
     * Bit mask showing which of player parameters are active;
     * bit N corresponds to parameter N.
     */
    private Long playerParameterMask;


    /**
     * Player rank in game.
     */
    private Integer playerRank;

    /**
     * Opponent rank, determined the same way as for player rank.
     */
    private Integer opponentRank;

    /**
     * Handicap of the game.
     */
    private Integer handicap;

    /**
     * Number of games played by the player.
     */
    private Integer playerGames;

    /**
     * Time setting of the game.
     */

    private Integer gameTime;

    /**
     * Calendar year in which the game was played.
     */
    private Integer year;


    /**
     * Tells whether parameter number par is switched on in the mask. A null mask means no
     * parameter is active. For example, mask 5 (binary 101) activates parameters 0 and 2 but not
     * 1. The shift uses only the low six bits of par, so par 64 reads bit 0 and par -1 reads bit
     * 63.
     */
    public boolean isActiveParameters(int par) {
        // The shift binds tighter than the bitwise and, and the null check comes first so that
        // unboxing never sees null.
        return (playerParameterMask != null && (playerParameterMask >> par & 1) != 0);
    }

}
