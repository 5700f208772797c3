/*
 * Prints two games and checks that each one gets its own page. Page 0 is drawn into a white image
 * the size of the page, and dark pixels are counted in horizontal bands to find the game
 * information, the diagram and the margin above the printable area.
 */
package alromex.gui.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.alromex.sgf.Game;
import net.alromex.sgf.parser.GameIOConfig;
import net.alromex.sgf.parser.SGFReader;

class PaperPrintContextTest {

    private static Game game(String sgf) throws Exception {
        return SGFReader.readGames(new StringReader(sgf), new GameIOConfig()).get(0);
    }

    /** Dark pixels in rows y0 .. y1 of the image. */
    private static int dark(BufferedImage img, int y0, int y1) {
        int n = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                if ((img.getRGB(x, y) & 0xff) < 100) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    void pagesShowDiagramsAndComments() throws Exception {
        Game first = game("(;SZ[9]PB[Black Player]PW[White Player];B[cc]C[Black takes the corner.];W[gg])");
        Game second = game("(;SZ[9];B[ee]C[Centre.])");
        PaperPrintContext ctx = new PaperPrintContext(List.of(first, second));
        PageFormat pf = new PageFormat();

        // Each game starts on a page of its own.
        assertEquals(2, ctx.getPageCount(pf));
        // One pixel for each page unit, so the image matches the page format one to one.
        BufferedImage img = new BufferedImage((int) pf.getWidth(), (int) pf.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        // White first, so only printed marks count as dark.
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        assertEquals(Printable.PAGE_EXISTS, ctx.print(g, pf, 0));
        g.dispose();
        int top = (int) pf.getImageableY();
        // Game information at the top, the diagram below it, the comment under the diagram.
        assertTrue(dark(img, top, top + 40) > 0);
        assertTrue(dark(img, top + 40, top + 200) > 1000);
        assertTrue(dark(img, 0, top) == 0);
        // Pages are numbered from 0, so index 2 lies past the two pages.
        assertEquals(Printable.NO_SUCH_PAGE, ctx.print(img.createGraphics(), pf, 2));
    }
}
