/*
 * Paints diagrams with BoardMetrics into images and checks single pixels at point centres: stones,
 * numbers, marks, board colour, coordinates and the exception list. Each diagram is that of the
 * game's last node, made through a GameCursor in print preview generation and painted by
 * CachedBoardMetrics.ImageContext. centre turns board coordinates into image pixels through
 * boardPaintArea, and the dark helpers count pixels whose mean brightness is below 80. Other tests
 * check a partial view, that a board colour change fires an event from the metrics and reaches the
 * image, dimmed stones, and how exceptions merge.
 */
package alromex.gui.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import alromex.gui.setting.TypoBoardSettings;
import alromex.gui.setting.TypographyCollection;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;


import org.junit.jupiter.api.Test;

import net.alromex.sgf.BoardItem;
import net.alromex.sgf.Game;
import net.alromex.sgf.parser.GameIOConfig;
import net.alromex.sgf.parser.SGFReader;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.DiagramGeneration;
import net.alromex.sgf.view.GameCursor;

/**
 * Board pictures painted by BoardMetrics into images.
 */
class BoardMetricsTest {
    /**
     * Black 1, 3, 5, 7 surround white 2 at c7; white 8 is played there again while 2 stays on the
     * board, which is an exception "8 at 2". The last node marks b8 (circle), a9 (square) and d6
     * (label A).
     */
    private static final String GAME = "(;GM[1]FF[4]SZ[9];B[bc];W[cc];B[dc];W[ha];B[cb];W[hb];B[cd]"
            + ";W[cc]CR[bb]SQ[aa]LB[dd:A])";

    private static Diagram lastDiagram(String sgf) throws Exception {
        Game game = SGFReader.readGames(new StringReader(sgf), new GameIOConfig()).get(0);
        GameCursor cursor = new GameCursor();
        cursor.setGeneration(new DiagramGeneration(DiagramGeneration.DIAGRAM_GEN_PRINT_PREVIEW));
        cursor.setGame(game);
        // The cursor stands on the last node, so the diagram holds every move up to it.
        cursor.setCurrentNode(game.getRoot().getLastNode());
        return cursor.getCurrentDiagram();
    }

    private static BufferedImage paint(Diagram d, BoardMetrics met) {
        CachedBoardMetrics.ImageContext mc = new CachedBoardMetrics.ImageContext(null);
        mc.outputBoard(d, met, null);
        return mc.getImage();
    }

    /**
     * x and y count from 0 at the top left, so (1, 2) is SGF bc, which is b7 on a 9-line board;
     * the pixel is the area's origin plus the translated offset.
     */
    private static int[] centre(BoardMetrics met, int x, int y) {
        return new int[]{(int) (met.boardPaintArea.getX() + met.boardPaintArea.transX(x)),
            (int) (met.boardPaintArea.getY() + met.boardPaintArea.transY(y))};
    }

    private static int brightness(BufferedImage im, int x, int y) {
        Color c = new Color(im.getRGB(x, y));
        // Mean of the three channels, from 0 (black) to 255 (white).
        return (c.getRed() + c.getGreen() + c.getBlue()) / 3;
    }

    /**
     * Dark pixels in the box around (x, y) with half side r.
     */
    private static int dark(BufferedImage im, int x, int y, int r) {
        int n = 0;
        for (int cx = x - r; cx <= x + r; cx++) {
            for (int cy = y - r; cy <= y + r; cy++) {
                if (brightness(im, cx, cy) < 80) {
                    n++;
                }
            }
        }
        return n;
    }

    private static int dark(BufferedImage im, PaintArea a) {
        // Counted over the area's rectangle, maximum edges left out.
        Rectangle2D r = a.getUserSelectionArea();
        int n = 0;
        for (int x = (int) r.getMinX(); x < (int) r.getMaxX(); x++) {
            for (int y = (int) r.getMinY(); y < (int) r.getMaxY(); y++) {
                if (brightness(im, x, y) < 80) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    void boardWithStonesNumbersMarksCoordinatesAndExceptions() throws Exception {
        Diagram d = lastDiagram(GAME);
        BoardMetrics met = new BoardMetrics();
        BufferedImage im = paint(d, met);
        // The image is exactly the print size the metrics computed.
        assertEquals(met.getPrintSize().width, im.getWidth());
        int s = (int) met.getMoveXSize();

        // black 1 at b7: a dark stone with its light number
        int[] b1 = centre(met, 1, 2);
        // Sampled 3/10 of a point spacing right of the centre, inside the stone but clear of its
        // number; with s = 20 that is 6 pixels.
        assertTrue(brightness(im, b1[0] + s * 3 / 10, b1[1]) < 60);
        int light = 0;
        // The number sits in the central box of half side s/4 and is the only light part of a
        // black stone.
        for (int x = b1[0] - s / 4; x <= b1[0] + s / 4; x++) {
            for (int y = b1[1] - s / 4; y <= b1[1] + s / 4; y++) {
                light += brightness(im, x, y) > 180 ? 1 : 0;
            }
        }
        assertTrue(light > 0);
        // white 2 at c7: a light stone with a dark number
        int[] w2 = centre(met, 2, 2);
        assertTrue(brightness(im, w2[0] + s * 3 / 10, w2[1]) > 200);
        assertTrue(dark(im, w2[0], w2[1], s / 4) > 0);
        // the marks stand on empty points, whose lines are cut away
        int[] circle = centre(met, 1, 1);
        int[] label = centre(met, 3, 3);
        assertTrue(dark(im, circle[0], circle[1], s / 3) > 0);
        assertTrue(dark(im, label[0], label[1], s / 3) > 0);
        // an empty point is a line crossing, with board colour between the lines
        int[] empty = centre(met, 6, 6);
        // The centre of an empty point is the crossing of two dark lines; half a spacing down and
        // right lies between lines, where the exact board colour must show.
        assertTrue(brightness(im, empty[0], empty[1]) < 80);
        Color board = TypographyCollection.getDefault().getBoardAreaSettings().getBoardColor();
        assertEquals(board.getRGB(), im.getRGB(empty[0] + s / 2, empty[1] + s / 2));
        // coordinates beside the board
        assertTrue(dark(im, met.coordXArea) > 0);
        assertTrue(dark(im, met.coordYArea) > 0);

        // the exception, with both stones as items, is listed under the board
        List<ExceptionView> views = ExceptionView.getExceptionView(d);
        assertEquals(1, views.size());
        // Items are replaced by their move numbers, so the message reads 8, " at ", 2.
        assertEquals(List.of(8, " at ", 2), numbered(views.get(0).getMessage(met)));
        // The exception area starts below the board's bottom edge.
        assertTrue(met.exceptionArea.getY() > met.boardPaintArea.getY() + met.boardPaintArea.getHeight() - 1);
        assertTrue(dark(im, met.exceptionArea) > 0);
    }

    @Test
    void selectedAreaOnly() throws Exception {
        // The figure shows a5-e9 only: the white stones on h9 and h8 are left out.
        Diagram d = lastDiagram(GAME.replace("SZ[9]", "SZ[9]FG[]VW[aa:ee]"));
        BoardMetrics met = new BoardMetrics();
        BufferedImage im = paint(d, met);
        Diagram whole = lastDiagram(GAME);
        BoardMetrics wholeMet = new BoardMetrics();
        paint(whole, wholeMet);

        // five columns instead of nine
        double s = met.getMoveXSize();
        // Nine columns against five leaves four spacings of width between the two boards.
        assertEquals(4 * s, wholeMet.boardPaintArea.getWidth() - met.boardPaintArea.getWidth(), 0.001);
        // The view starts at aa, so the point (1, 2) keeps the same coordinates as on the full
        // board.
        int[] b1 = centre(met, 1, 2);
        assertTrue(brightness(im, (int) (b1[0] + s * 0.3), b1[1]) < 60);
        assertTrue(dark(im, met.coordXArea) > 0);
        assertTrue(dark(im, met.exceptionArea) > 0);
    }

    @Test
    void boardColourChangeRepaints() throws Exception {
        Diagram d = lastDiagram(GAME);
        BoardMetrics met = new BoardMetrics();
        List<Object> events = new ArrayList<>();
        // Records the source of each event, so the test can check who fired it.
        met.addSettingChangeListener(e -> events.add(e.getSource()));
        TypoBoardSettings set = TypographyCollection.getDefault().getBoardAreaSettings();
        Color old = set.getBoardColor();
        Color blue = new Color(30, 160, 200);
        // The board settings are shared defaults, so finally puts the old colour back for the
        // other tests.
        try {
            set.setSettingValue("BOARD_COLOR", blue);
            // One event, fired by met itself.
            assertEquals(List.of(met), events);
            BufferedImage im = paint(d, met);
            int[] empty = centre(met, 6, 6);
            int s = (int) met.getMoveXSize();
            assertEquals(blue.getRGB(), im.getRGB(empty[0] + s / 2, empty[1] + s / 2));
        } finally {
            set.setSettingValue("BOARD_COLOR", old);
        }
    }
    @Test
    void dimmedStoneIsPaintedLighterThanItsColourBeside() throws Exception {
        // two black stones, the one on g3 dimmed
        Diagram d = lastDiagram("(;GM[1]FF[4]SZ[9]AB[cc][gg]DD[gg])");
        BoardMetrics met = new BoardMetrics();
        BufferedImage im = paint(d, met);
        int s = (int) met.getMoveXSize();
        int[] normal = centre(met, 2, 2);
        int[] dimmed = centre(met, 6, 6);
        // Under 30 for the normal stone, over 50 for the dimmed one, sampled at the same offset
        // from each centre.
        assertTrue(brightness(im, normal[0] + s * 3 / 10, normal[1]) < 30);
        assertTrue(brightness(im, dimmed[0] + s * 3 / 10, dimmed[1]) > 50);
    }

    @Test
    void exceptionsCombine() throws Exception {
        // 10 is played at c7 again (ko style), then both pass: "8 at 2", "10 at 2", "11 pass",
        // "12 pass".
        Diagram d = lastDiagram(GAME.replace(")", ";B[ge];W[cc];B[];W[])"));
        BoardMetrics met = new BoardMetrics();
        List<ExceptionView> views = ExceptionView.getExceptionView(d);
        assertEquals(4, views.size());
        // The third argument decides: false gives null for these two "at" exceptions, true joins
        // them into one.
        assertNull(views.get(0).merge(met, views.get(1), false));
        ExceptionView ko = views.get(0).merge(met, views.get(1), true);
        assertEquals(List.of(8, ", ", 10, " at ", 2), numbered(ko.getMessage(met)));
        // An "at" exception and a pass do not join, even with true.
        assertNull(views.get(1).merge(met, views.get(2), true));
        // The two passes join with false.
        ExceptionView pass = views.get(2).merge(met, views.get(3), false);
        assertEquals(List.of(11, ", ", 12, " pass"), numbered(pass.getMessage(met)));
    }

    /**
     * Items replaced by their move numbers.
     */
    private static List<Object> numbered(List<Object> msg) {
        // An item array is replaced by the move number of its first item; any other part of the
        // message is kept as it stands.
        List<Object> res = new ArrayList<>();
        for (Object o : msg) {
            res.add(o instanceof BoardItem[] ? (Object) ((BoardItem[]) o)[0].getMoveNumber(0) : o);
        }
        return res;
    }
}
