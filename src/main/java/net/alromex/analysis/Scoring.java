/*
 * Holds an owner code for each board position (1 for black, 2 for white, 0 for neither) and
 * converts it to and from ScoreAreas. It can estimate territory from a GroupBoard plus an owner
 * map, or write the map into a game node as a territory property. getTerritoryEstimate reads
 * owners into a grid, marks contested empty points as dame, then returns a new Scoring.
 * changeScoring applies the map through a GameEditor, opening the edit with editPropertyEditStart
 * first. When no markers remain, removeScoring clears the property and may delete the emptied
 * node.
 */
package net.alromex.analysis;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import net.alromex.engine.board.GroupBoard;
import net.alromex.protocols.json.analysis.ScoreAreas;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Node;
import net.alromex.sgf.Variation;
import net.alromex.sgf.board.BoardTerritory;
import net.alromex.sgf.property.BoardObjectArray;
import net.alromex.sgf.property.FamilyTerritory;
import net.alromex.sgf.property.ValueTerritory;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class Scoring {

    /**
     * Owner code per position; 0 entries mean neutral and are kept so that changeScoring can clear
     * old markers at those points.
     */
    private Map<BoardPosition, Integer> area;

    /**
     * Black positions are written first and white second, so a position listed in both areas ends
     * up as 2.
     */
    public Scoring(ScoreAreas scoreAreas) {
        area = new HashMap<>();
        for (var pos : scoreAreas.getBlackArea()) {
            area.put(pos, 1);
        }
        for (var pos : scoreAreas.getWhiteArea()) {
            area.put(pos, 2);
        }
    }

    /**
     * Only codes 1 and 2 are exported; positions mapped to 0 or any other value are dropped.
     */
    public ScoreAreas getScoreAreas() {
        Set<BoardPosition> blackArea = new HashSet<>();
        Set<BoardPosition> whiteArea = new HashSet<>();
        for (var e : area.entrySet()) {
            if (e.getValue() == 1) {
                blackArea.add(e.getKey());
            } else if (e.getValue() == 2) {
                whiteArea.add(e.getKey());
            }
        }
        return new ScoreAreas(blackArea, whiteArea);
    }

    /**
     * Returns the node the caller should continue from: n itself, or the previous node in the path
     * when n was left empty and deleted. The root node is never deleted. If n's variation has only
     * one child, the whole variation is removed instead of just the node.
     */
    public static Node removeScoring(GameEditor edit, Node n) {
        edit.editProperty(n, FamilyTerritory.getFamilyTerritory(), null);
        if (n.isEmpty() && n != edit.getGame().getRootNode()) {
            Node newCurr = n.getPreviousInPath();
            Variation var = n.getParentVariation();
            if (var.getChildCount() == 1) {
                edit.editDeleteLocation(var);
            } else {
                edit.editDeleteLocation(n);
            }
            n = newCurr;
        }
        return n;
    }

    /**
     * Unless reset is set, existing markers are edited in place: for each position in area, its
     * old marker is removed, and a new one is added when the code is above 0. Code 0 therefore
     * erases a marker. If nothing is left, the property is removed. A new property goes on a newly
     * added node when n refuses the territory family or already holds a move or a setup.
     */
    public Node changeScoring(GameEditor edit, Node n, boolean reset) {
        edit.editPropertyEditStart(n);
        ValueTerritory vs = n.getValueTerritory();
        if (reset) {
            vs = null;
        }
        var boa = vs != null ? vs.getTerritory() : null;
        var oldTerr = vs != null ? vs.getTerritoryMap() : null;
        for (var pos : area.keySet()) {
            int color = area.get(pos);
            if (oldTerr != null) {
                BoardTerritory bs = oldTerr.get(pos);
                if (bs != null && boa != null) {
                    boa.remove(bs);
                }
            }
            if (color > 0) {
                if (boa == null) {
                    boa = new BoardObjectArray<>();
                }
                boa.add(new BoardTerritory(color, pos));
            }
        }
        if (boa == null || boa.size() == 0) {
            n = removeScoring(edit, n);
        } else {
            if (vs == null) {
                boolean insert = !n.isAddFamilyAllowed(FamilyTerritory.getFamilyTerritory())
                        || n.getBoardMove() != null || n.getValueSetup() != null
                        ;
                if (insert) {
                    Node newN = new Node();
                    edit.editAddNode(n, newN, true);
                    n = newN;
                }
                vs = new ValueTerritory();
            }
            vs.setTerritory(boa);
            edit.editProperty(n, vs);
        }
        return n;
    }

    /**
     * True when the neighbour is owned by the other side; unowned neighbours (0) and same-owner
     * neighbours do not count.
     */
    private static boolean ignore(int owner, int nb) {
        return (nb != owner) && (nb != 0);
    }

    private static int getOwned(Map<BoardPosition, Integer> owners, BoardPosition pos) {
        if (owners.containsKey(pos)) {
            return owners.get(pos);
        }
        return 0;
    }

    /**
     * Every board point gets an entry. Occupied points can still be counted for the other side,
     * for example a 1 stone on a point owned by 2 scores for 2. Example: empty (0,0) owned by 1
     * next to empty (1,0) owned by 2 makes both dame, so both map to 0.
     */
    public static Scoring getTerritoryEstimate(GroupBoard gb, Map<BoardPosition, Integer> owners) {
        Map<BoardPosition, Integer> areas = new HashMap<>();
        int[][] ownedPos = new int[gb.getXSize()][gb.getYSize()];

        //--- Get owner information
        Iterator<BoardPosition> iter = BoardPosition.iterateBoard(gb, false);
        while (iter.hasNext()) {
            BoardPosition pos = iter.next();
            ownedPos[pos.getX()][pos.getY()] = getOwned(owners, pos);
        }

        //--- Find dame
        HashSet<BoardPosition> dame = new HashSet<>();
        for (int x = 0; x < gb.getXSize(); x++) {
            for (int y = 0; y < gb.getYSize(); y++) {
                int move = gb.getMoveColor(x, y);
                int ownerc = ownedPos[x][y];
                // Only empty owned points can become dame; an owned stone next to the other side's
                // area keeps its owner.
                if (ownerc != 0 && move == 0) {
                    boolean damePos = false;
                    //--- An empty owned point next to a point owned by the other side is dame
                    damePos |= (x > 0 && ignore(ownerc, ownedPos[x - 1][y]));
                    damePos |= (y > 0 && ignore(ownerc, ownedPos[x][y - 1]));
                    damePos |= (x < gb.getXSize() - 1 && ignore(ownerc, ownedPos[x + 1][y]));
                    damePos |= (y < gb.getYSize() - 1 && ignore(ownerc, ownedPos[x][y + 1]));
                    if (damePos) {
                        dame.add(BoardPosition.getPosition(x, y));
                    }
                }
            }
        }

        //--- Calculate the result excluding dame
        for (int x = 0; x < gb.getXSize(); x++) {
            for (int y = 0; y < gb.getYSize(); y++) {
                BoardPosition pos = BoardPosition.getPosition(x, y);
                int powner = dame.contains(pos) ? 0 : ownedPos[x][y];
                int move = gb.getMoveColor(pos);
                if (powner == 2 && move != 2) {
                    areas.put(pos, 2);
                } else if (powner == 1 && move != 1) {
                    areas.put(pos, 1);
                } else {
                    areas.put(pos, 0);
                }
            }
        }
        return new Scoring(areas);
    }

    /**
     * Uses this object's own map as the owner input and returns a fresh Scoring; this object is
     * not changed.
     */
    public Scoring getTerritoryEstimate(GroupBoard gb) {
        return Scoring.getTerritoryEstimate(gb, area);
    }

}
