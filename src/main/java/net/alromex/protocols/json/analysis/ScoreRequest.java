package net.alromex.protocols.json.analysis;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import net.alromex.engine.board.GroupBoard;
import net.alromex.util.NoObfuscation;

/**
 * Request for scoring a game.
 */

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
@ToString
public class ScoreRequest implements NoObfuscation {

    /**
     * Game board to be scored.
     */
    private GroupBoard game;

}
