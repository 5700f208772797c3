package net.alromex.export;

import java.util.ArrayList;

import lombok.AllArgsConstructor;
import lombok.Getter;

import net.alromex.sgf.BoardObject;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.TextComment;

/**
 * What an export writes at one node of the game: the figure the node closes, and the comments.
 */
@Getter
@AllArgsConstructor
public class NodeComments {
    /**
     * The figure that ends at this node; null when the node ends none.
     */
    private final Diagram diagram;
    /**
     * Comments to write at this node; null when there are none.
     */
    private final ArrayList<TextComment> comments;
    /**
     * The move the comments refer to; null for none.
     */
    private final BoardObject readingReference;
}
