package alromex.export;

import alromex.gui.setting.FontInfo;
import alromex.gui.view.BoardMetrics;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.OutputStream;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import net.alromex.sgf.BoardItem;
import net.alromex.sgf.view.Diagram;

/**
 * One output of diagrams in a media: a picture drawn on a Graphics2D, or text. Text media have
 * no Graphics2D; the drawing helpers then do nothing, while the font measuring still works, so
 * {@link BoardMetrics} can lay out titles and exceptions for them.
 */
public abstract class MediaContext {
    private final @Getter MediaConfiguration configuration;
    /**
     * Stream binary output goes to; null keeps the output in the context.
     */
    protected @Setter OutputStream stream;
    /**
     * The output round running, from 0 to outputIterations() - 1.
     */
    protected @Setter int outputIteration;
    /**
     * Current font of the text helpers.
     */
    private FontInfo font;
    private BoardMetrics boardMetrics;

    public MediaContext(MediaConfiguration conf) {
        configuration = conf;
    }

    public abstract Media getMedia();

    public boolean isRaster() {
        return configuration.isRaster();
    }

    /**
     * The output bits of the media, see {@link Media#getOutputOptions()}.
     */
    public int getOutputOptions() {
        return getMedia().getOutputOptions();
    }

    /**
     * Outputs the diagram, or only one item of it. Graphic media lay it out, paint it between
     * startPaint and endPaint, and give its size; text media override this.
     *
     * @param item item to output alone, null for the whole diagram
     * @return the area used in points; null for text media
     */
    public Rectangle2D outputBoard(Diagram d, BoardMetrics met, BoardItem item) {
        met.setDiagram(d);
        met.updateDerived(this, item != null);
        double w = met.getPrintSize().getWidth();
        double h = met.getPrintSize().getHeight();
        startPaint(w, h);
        if (item == null) {
            met.paintBoard(this, null);
        } else {
            met.paintItem(item, d.getNumberOffset(), null, this, w / 2, h / 2);
        }
        endPaint();
        return new Rectangle2D.Double(0, 0, w, h);
    }

    /**
     * Text of the last output; null for media that give no text.
     */
    public String outputText() {
        return null;
    }

    /**
     * Puts the output of every context into one clipboard content and onto the system clipboard.
     * The copy is dropped when the clipboard is not available.
     */
    public void output(List<MediaContext> contexts) {
        Selection sel = new Selection();
        for (MediaContext mc : contexts) {
            mc.addClipboardData(sel);
        }
        try {
            Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
            cb.setContents(sel, null);
        } catch (IllegalStateException e) {
            // clipboard busy
        }
    }

    public abstract void addClipboardData(Selection sel);

    /**
     * Number of output rounds a diagram needs.
     */
    public int outputIterations() {
        return 1;
    }

    public abstract void startPaint(double w, double h);

    /**
     * Graphics to draw on; null for text media.
     */
    public abstract Graphics2D getGraphics2D();

    public abstract void endPaint();

    /**
     * Drops the painting of the last output.
     */
    public abstract void deletePaint();

    /**
     * Tells what is painted next: 16 board, 32 lines, 33 hoshi, 48 stones, 49 texts on the
     * board, 64 the areas around it. Media that group their output use it.
     */
    public void setPaintPhase(int phase) {
    }

    /**
     * Marks an area that is not painted but belongs to the picture.
     */
    public void printInvisibleBox(Rectangle2D box) {
    }

    public void setFont(FontInfo fi) {
        font = fi;
        Graphics2D g = getGraphics2D();
        if (g != null) {
            g.setFont(fi.getFont());
        }
    }

    /**
     * Prints a text in the current font and colour. The point (x, y) is placed at the fractions
     * (ax, ay) of the text's box, which is the advance wide and ascent plus descent high; ay -1
     * puts the baseline at y.
     *
     * @param incBold width of an outline drawn around the letters, making them bolder
     */
    public void printAligned(double x, double y, double ax, double ay, String s, double incBold) {
        Graphics2D g = getGraphics2D();
        if (g == null || s.isEmpty()) {
            return;
        }
        TextLayout tl = new TextLayout(s, font.getFont(), g.getFontRenderContext());
        double px = x - ax * tl.getAdvance();
        double py = ay == -1 ? y : y - ay * (tl.getAscent() + tl.getDescent()) + tl.getAscent();
        if (incBold > 0) {
            Shape outline = tl.getOutline(AffineTransform.getTranslateInstance(px, py));
            Stroke s0 = g.getStroke();
            g.fill(outline);
            g.setStroke(new BasicStroke((float) incBold));
            g.draw(outline);
            g.setStroke(s0);
        } else {
            tl.draw(g, (float) px, (float) py);
        }
    }

    /**
     * Prints wrapped lines from the top y, see {@link WrappedText#draw}.
     */
    public void printWrapped(WrappedText text, double x, double y, double align) {
        Graphics2D g = getGraphics2D();
        if (g != null) {
            text.draw(g, x, y, align);
        }
    }

    /**
     * Measures text: that of the graphics, or antialiased with fractional metrics without one.
     */
    public FontRenderContext getFontRenderContext() {
        Graphics2D g = getGraphics2D();
        if (g != null) {
            return g.getFontRenderContext();
        }
        return new FontRenderContext(null, true, true);
    }

    /**
     * Metrics of this media with the current user settings, made on first use.
     */
    public BoardMetrics getBoardMetrics() {
        if (boardMetrics == null) {
            boardMetrics = new BoardMetrics();
            boardMetrics.setMedia(getMedia());
        }
        return boardMetrics;
    }
}
