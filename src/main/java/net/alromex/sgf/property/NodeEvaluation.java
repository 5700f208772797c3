/*
 * Bundles one node's engine evaluation: a hash, the komi, the overall MoveEvaluation and a
 * PolicyEvaluation per board position, with Lombok-generated accessors and builder.
 */
package net.alromex.sgf.property;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import net.alromex.sgf.BoardPosition;
import net.alromex.util.NoObfuscation;

@Data
@Builder(toBuilder = true)
@AllArgsConstructor
@NoArgsConstructor
public class NodeEvaluation implements NoObfuscation {

    private long hash;
    private float komi;
    private MoveEvaluation evaluation;
    private Map<BoardPosition, PolicyEvaluation> positions;
}
