package net.alromex.sgf.search;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

import net.alromex.engine.board.GroupBoard;
import net.alromex.engine.board.PartialBoard;
import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.view.AbstractBoard;
import net.alromex.sgf.view.BoardTransform;

/**
 * A search pattern: the selected points of the board, each with the stone it must hold or empty.
 * Selected points are active (status 1), the others inactive. A position matches when the pattern
 * fits it in one of the board's symmetries (BoardTransform types), and with colours swapped when
 * colorSwap is set.
 */
public class SearchPatternBoard extends PartialBoard {

    /** Hits to collect at most; 0 for no limit. */
    @Getter @Setter
    private int matchLimit;

    /** Whether the pattern also matches with black and white swapped. */
    @Getter @Setter
    private boolean colorSwap = true;

    public SearchPatternBoard(int x, int y) {
        super(x, y);
    }

    /**
     * The pattern of the points of area as they are on board b.
     */
    public SearchPatternBoard(AbstractBoard b, BoardArea area) {
        super(b.getXSize(), b.getYSize());
        for (BoardPosition p : area) {
            makeMoveNocapture(b.getMoveColor(p.getX(), p.getY()), p.getX(), p.getY(), true);
            setActiveStatus(p.getX(), p.getY(), 1);
            setSelected(p.getX(), p.getY(), true);
        }
    }

    /**
     * The pattern of the selected area in the position of node n.
     */
    public static SearchPatternBoard fromNode(Game g, Node n, BoardArea area) {
        return new SearchPatternBoard(new GroupBoard(g, n), area);
    }

    /** The BoardTransform type that undoes type s. */
    static int inverse(int s) {
        return s == BoardTransform.ROTATE_90 ? BoardTransform.ROTATE_270
                : s == BoardTransform.ROTATE_270 ? BoardTransform.ROTATE_90 : s;
    }

    /**
     * The pattern in each distinct symmetry and colour swap, for a search thread.
     */
    public Matcher createMatcher() {
        return new Matcher(this);
    }

    /**
     * Tests positions against the distinct forms of a pattern. Immutable.
     */
    public static class Matcher {
        private final int sizeX;
        private final int sizeY;
        private final List<int[]> points = new ArrayList<>();
        private final List<Integer> symmetry = new ArrayList<>();
        private final List<Boolean> swapped = new ArrayList<>();

        Matcher(SearchPatternBoard p) {
            sizeX = p.getXSize();
            sizeY = p.getYSize();
            List<int[]> base = new ArrayList<>();
            for (int x = 0; x < sizeX; x++) {
                for (int y = 0; y < sizeY; y++) {
                    if (p.isSelected(x, y)) {
                        base.add(new int[]{x, y, p.getMoveColor(x, y)});
                    }
                }
            }
            Set<String> seen = new HashSet<>();
            for (int swap = 0; swap < (p.isColorSwap() ? 2 : 1); swap++) {
                for (int s : BoardTransform.getSymmetries(sizeX, sizeY)) {
                    // packed as (x, y, colour) triples, in board order for the duplicate test
                    int[] packed = new int[base.size()];
                    for (int i = 0; i < base.size(); i++) {
                        int[] b = base.get(i);
                        int c = swap == 1 && b[2] > 0 ? 3 - b[2] : b[2];
                        packed[i] = (BoardTransform.transformX(s, b[0], b[1], sizeX, sizeY) * 64
                                + BoardTransform.transformY(s, b[0], b[1], sizeX, sizeY)) * 4 + c;
                    }
                    Arrays.sort(packed);
                    if (seen.add(Arrays.toString(packed))) {
                        points.add(packed);
                        symmetry.add(s);
                        swapped.add(swap == 1);
                    }
                }
            }
        }

        /**
         * The index of the first form of the pattern found on board b, or -1. A board of another
         * size never matches.
         */
        public int find(AbstractBoard b) {
            if (b.getXSize() != sizeX || b.getYSize() != sizeY) {
                return -1;
            }
            for (int v = 0; v < points.size(); v++) {
                boolean ok = true;
                for (int packed : points.get(v)) {
                    int pos = packed / 4;
                    if (b.getMoveColor(pos / 64, pos % 64) != packed % 4) {
                        ok = false;
                        break;
                    }
                }
                if (ok) {
                    return v;
                }
            }
            return -1;
        }

        public int getSymmetry(int form) {
            return symmetry.get(form);
        }

        public boolean isSwapped(int form) {
            return swapped.get(form);
        }

        /**
         * Point pos of a board where form matched, as the point of the pattern.
         */
        public BoardPosition toPattern(int form, BoardPosition pos) {
            int s = inverse(symmetry.get(form));
            return BoardPosition.getPosition(BoardTransform.transformX(s, pos.getX(), pos.getY(), sizeX, sizeY),
                    BoardTransform.transformY(s, pos.getX(), pos.getY(), sizeX, sizeY));
        }

        /**
         * Colour of a stone of a board where form matched, as the colour in the pattern.
         */
        public int toPatternColor(int form, int color) {
            return swapped.get(form) && color > 0 ? 3 - color : color;
        }
    }
}
