/*
 * Drives a ScreenBoard bound to a GameView with synthetic mouse events and checks the outcome in
 * three places: the view's selection, the game written back as SGF, and pixels painted into
 * off-screen images. Each test starts from a fresh 9x9 game whose current node is the black move
 * at ee, on a board of 300 by 300 pixels. centre() turns board points into pixel targets by
 * probing the board with clicks in the normal mode, so each test finds its points before it
 * switches to an edit mode.
 */
package alromex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.ComplexArea;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.parser.GameIOConfig;
import net.alromex.sgf.parser.SGFReader;
import net.alromex.sgf.parser.SGFWriter;
import net.alromex.sgf.selection.UserSelection;

/**
 * The board of the editor: painting the current node, selecting with the mouse and editing in the
 * board edit modes.
 */
class ScreenBoardTest {
    private Game game;
    private GameView view;
    private ScreenBoard board;

    @BeforeEach
    void showGame() throws Exception {
        // The game is read from SGF text for every test, so edits made by one test never reach
        // another.
        game = SGFReader.readGames(new StringReader("(;SZ[9];B[ee])"), new GameIOConfig()).get(0);
        view = new GameView();
        view.setGame(game);
        // The current node is the move B[ee], not the root, so a stone stands at (4,4) when the
        // board is clicked.
        view.setCurrentNode(game.getRootNode().getNext());
        board = new ScreenBoard();
        board.setGameView(view);
        // The board gets the same size as the images paint() draws into, so positions found by
        // clicking match the painted ones.
        board.setSize(300, 300);
        paint();
    }

    private BufferedImage paint() {
        // TYPE_INT_RGB keeps each pixel as packed RGB, so getRGB(...) & 0xff in dark() reads the
        // blue channel.
        BufferedImage im = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        board.paint(g);
        g.dispose();
        return im;
    }

    /**
     * A press at from, a single drag to to and a release at to; with from equal to to this is a
     * plain click. The press and drag carry the button-1 down mask and the release carries none,
     * as after a real release.
     */
    private void mouse(Point from, Point to) {
        board.dispatchEvent(new MouseEvent(board, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK,
                from.x, from.y, 1, false, MouseEvent.BUTTON1));
        board.dispatchEvent(new MouseEvent(board, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK,
                to.x, to.y, 1, false, MouseEvent.NOBUTTON));
        board.dispatchEvent(new MouseEvent(board, MouseEvent.MOUSE_RELEASED, 0, 0, to.x, to.y, 1, false,
                MouseEvent.BUTTON1));
    }

    /**
     * The middle of the pixels whose click selects the point, found by clicking along the middle
     * row and column in the normal mode.
     */
    private Point centre(int x, int y) {
        UserSelection sel = view.getSelection();
        // Index 0 sums x pixels from clicks along row y = 150, index 1 sums y pixels from clicks
        // along column x = 150.
        int[] sum = new int[2];
        int[] count = new int[2];
        for (int ct = 0; ct < 300; ct++) {
            Point[] clicks = {new Point(ct, 150), new Point(150, ct)};
            for (int axis = 0; axis < 2; axis++) {
                // Clearing the point first lets an empty list show that the click hit no point,
                // instead of reading the previous click's selection.
                sel.setPoint(new ComplexArea());
                mouse(clicks[axis], clicks[axis]);
                List<BoardPosition> p = sel.getPoint().getAsPointList();
                // Only the coordinate of the probed axis is compared. For example, if pixels 100
                // to 120 of the row select x 3, the sum is 2310 over 21 clicks and the centre x is
                // 110.
                if (!p.isEmpty() && (axis == 0 ? p.get(0).getX() == x : p.get(0).getY() == y)) {
                    sum[axis] += ct;
                    count[axis]++;
                }
            }
        }
        // If no pixel selects the point, count is zero and the integer division throws
        // ArithmeticException.
        return new Point(sum[0] / count[0], sum[1] / count[1]);
    }

    private String sgf() throws Exception {
        StringWriter w = new StringWriter();
        new SGFWriter().writeGame(w, game.writeGame(), new GameIOConfig());
        // The writer's whitespace between nodes and properties is removed so results can be
        // compared with compact SGF text.
        return w.toString().replaceAll("\\s", "");
    }

    @Test
    void clickSelectsPointAndDragSelectsAreaWithTheirObjects() {
        Point stone = centre(4, 4);
        mouse(stone, stone);
        UserSelection sel = view.getSelection();
        assertEquals(List.of(BoardPosition.getPosition(4, 4)), sel.getPoint().getAsPointList());
        // A click on ee selects the stone of that move as its object.
        assertEquals(List.of(game.getRootNode().getNext().getValueMove().getMove()), sel.getObjects());
        // Dragged up and left: the rectangle between the corners, in whichever order.
        mouse(centre(5, 6), centre(3, 3));
        // After a drag the selection is an area, not a point.
        assertTrue(sel.getPoint().isEmpty());
        // The corners (5,6) and (3,3) span x 3 to 5 and y 3 to 6: 3 columns times 4 rows give 12
        // points.
        assertEquals(12, sel.getArea().size());
        assertTrue(sel.getArea().isIncluded(3, 3) && sel.getArea().isIncluded(5, 6));
        // Only the stone at (4,4) lies inside that rectangle.
        assertEquals(1, sel.getObjects(null, false).size());
        // A click on the empty corner point leaves no objects selected.
        Point corner = centre(8, 8);
        mouse(corner, corner);
        assertTrue(sel.getObjects().isEmpty());
    }

    @Test
    void editModesAddStonesMarksAndTerritoryWhereClicked() throws Exception {
        // All targets are found before any edit mode is set, because centre() clicks the board and
        // would edit it in those modes.
        Point c3 = centre(2, 6);
        Point g7 = centre(6, 2);
        Point h8 = centre(7, 1);
        Point j9 = centre(8, 0);
        Point empty = centre(2, 2);
        // The pixel sits a little off the centre of the still empty point (2,6), to be compared
        // with the same pixel after a stone is placed there.
        Color before = new Color(paint().getRGB(c3.x + 4, c3.y + 4));

        // As the asserted SGF shows, mode index 2 adds the black setup stone AB[cg], index 7 the
        // square SQ, index 10 white territory TW, and index 1 plays the next move, white's W[cc].
        view.setBoardEditMode(EditActions.EDIT_MODES[2]);
        mouse(c3, c3);
        view.setBoardEditMode(EditActions.EDIT_MODES[7]);
        mouse(g7, g7);
        view.setBoardEditMode(EditActions.EDIT_MODES[10]);
        // Dragging from (8,0) to (7,1) marks the rectangle with x 7 to 8 and y 0 to 1, written as
        // TW[ha:ib].
        mouse(j9, h8);
        view.setBoardEditMode(EditActions.EDIT_MODES[1]);
        mouse(empty, empty);

        // The setup needs a node of its own after the move; the square and the territory join it.
        assertTrue(sgf().endsWith("SZ[9];B[ee];AB[cg]SQ[gc]TW[ha:ib];W[cc])"), sgf());
        assertTrue(view.getSelection().getPoint().isEmpty());
        // This steps back from the white move at cc to the setup node that holds AB[cg].
        view.setCurrentNode(view.getCurrentNode().getPrevious());
        Color after = new Color(paint().getRGB(c3.x + 4, c3.y + 4));
        // A red value above 150 before and below 60 after shows that the point has turned dark
        // under the black stone.
        assertTrue(before.getRed() > 150 && after.getRed() < 60, before + " " + after);
    }

    @Test
    void continuationLettersShowUnlessTheVariationStyleHidesThem() throws Exception {
        // The board follows the view, so only the view gets the new game. Here B[bc] has two
        // continuations, W[ee] and W[gg].
        game = SGFReader.readGames(new StringReader("(;SZ[9]ST[0];B[bc](;W[ee])(;W[gg]))"), new GameIOConfig()).get(0);
        view.setGame(game);
        view.setCurrentNode(game.getRootNode().getNext());
        // The point (6,6) is gg, the second continuation.
        Point g3 = centre(6, 6);
        int shown = dark(paint(), g3);
        // In the SGF ST property, the value 2 turns board markup for variations off.
        game.setVariationStyle(2);
        int hidden = dark(paint(), g3);
        // The letter b over the crossing of two lines.
        assertTrue(shown > hidden + 10, shown + " " + hidden);
    }

    /**
     * Counts the pixels in the 17 by 17 square around p (289 at most) whose blue channel is below
     * 80. p must lie at least 8 pixels inside the image, or getRGB throws.
     */
    private static int dark(BufferedImage im, Point p) {
        int n = 0;
        for (int x = p.x - 8; x <= p.x + 8; x++)
            for (int y = p.y - 8; y <= p.y + 8; y++)
                if ((im.getRGB(x, y) & 0xff) < 80)
                    n++;
        return n;
    }
}
