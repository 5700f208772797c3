package net.alromex.protocols.json.analysis;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import net.alromex.sgf.BoardPosition;
import net.alromex.util.NoObfuscation;

/**
 * Areas classification to be used for displaying score analysis:
 * the points belonging to black and to white.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
@ToString
public class ScoreAreas implements NoObfuscation {

    /**
     * Both sets stay null after the no-argument constructor. Nothing here keeps them disjoint.
     */
    private Set<BoardPosition> blackArea;

    private Set<BoardPosition> whiteArea;
}
