package net.alromex.sgf;

import java.util.Collection;

/**
 * A family whose values hold board objects that the editor can add and delete.
 */
public interface BoardObjectSource {

    /**
     * Adds the objects of the node that this family shows to target.
     */
    void getBoardObjects(Game game, Node node, Collection<BoardObject> target,
            Collection<BoardObject> invisible);

    /**
     * Adds the objects this family takes to the node's value through the editor.
     */
    FamilyValue addBoardObject(GameEditor editor, Node node, Collection<? extends BoardObject> target);

    /**
     * Removes the objects from the node's value through the editor.
     */
    FamilyValue deleteBoardObject(GameEditor editor, Node node,
            Collection<? extends BoardObject> target);
}
