/*
 * Checks that areas given as point sets compare equal to rectangles and hash alike. It also covers
 * union, intersection, the bounding box, the packed-string round trip and the order of the point
 * list.
 */
package net.alromex.sgf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class ComplexAreaTest {

    @Test
    void pointSetsCompareWithRectangles() {
        BoardArea square = BoardArea.getArea(0, 0, 1, 1);
        // A point set holding the same points as a rectangle must be equal in both directions and
        // have the same hash code.
        BoardArea same = new ComplexArea(square.getPointSet());
        assertEquals(square, same);
        assertEquals(same, square);
        assertEquals(square.hashCode(), same.hashCode());

        // Two rectangles side by side: the union is a point set with their common bounding box.
        BoardArea union = square.union(BoardArea.getArea(3, 0, 3, 0));
        // The 2×2 square gives 4 points, plus the single point (3,0), for 5 in all; column x 2
        // lies in the gap and is not included.
        assertEquals(5, union.size());
        assertFalse(union.isIncluded(2, 0));
        assertFalse(union.isIncluded(-1, 0));
        assertEquals(BoardArea.getArea(0, 0, 3, 1), union.getBoundingBox());
        assertEquals(union, BoardArea.parsePackedString(union.toPackedString()));

        assertTrue(square.intersection(BoardArea.getArea(5, 5, 6, 6)).isEmpty());
        // Points are ordered by x before y, so (3,0) follows both columns of the square and lands
        // at index 4.
        List<BoardPosition> pts = ((ComplexArea) union).getAsPointList();
        assertEquals(BoardPosition.getPosition(0, 0), pts.get(0));
        assertEquals(BoardPosition.getPosition(3, 0), pts.get(4));
    }
}
