package alromex.gui.print;

import alromex.export.ExportGeneration;
import alromex.export.MediaContext;
import alromex.export.WrappedText;
import alromex.gui.UserSettings;
import alromex.gui.view.BoardMetrics;
import alromex.gui.view.GraphicStyle;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;

import net.alromex.export.NodeComments;
import net.alromex.sgf.BoardObject;
import net.alromex.sgf.Game;
import net.alromex.sgf.SGFSettings;
import net.alromex.sgf.property.ValueInfo;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.TextComment;

/**
 * Printed pages of games: the diagrams and the comments in reading order, one below the other
 * across the imageable width; each game starts on a new page. The diagrams are drawn with the
 * print style (graphic style 1).
 */
public class PaperPrintContext extends PrintContext implements Printable {
    private static final Font TEXT_FONT = new Font(Font.SERIF, Font.PLAIN, 10);

    private final PaperMediaContext media = new PaperMediaContext();

    /**
     * Pages of the last layout, each a list of blocks from the top.
     */
    private List<List<Block>> pages;
    /**
     * Imageable size the pages were laid out for.
     */
    private double width, height;
    private double y;

    /**
     * @param games the games to print, in order
     */
    public PaperPrintContext(List<Game> games) {
        ExportJob holder = new ExportJob();
        holder.setGames(games);
        setJob(holder);
    }

    @Override
    protected GraphicStyle getGraphicStyle() {
        return UserSettings.getSettings().getGraphicStyle(1);
    }

    /**
     * Printing is no export.
     */
    @Override
    public ExportGeneration getGeneration() {
        return null;
    }

    @Override
    public int getPageCount(PageFormat pageFormat) {
        layout(pageFormat);
        return pages.size();
    }

    @Override
    public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {
        media.setGraphics((Graphics2D) g);
        try {
            return printPage(getJob(), media, pageFormat, pageIndex);
        } finally {
            media.setGraphics(null);
        }
    }

    /**
     * Draws page pnro on the graphics of mc, with the page's imageable area at its origin.
     */
    @Override
    public int printPage(ExportJob job, MediaContext mc, PageFormat pageFormat, int pnro) throws PrinterException {
        if (pnro >= getPageCount(pageFormat)) {
            return NO_SUCH_PAGE;
        }
        Graphics2D g = mc.getGraphics2D();
        AffineTransform t0 = g.getTransform();
        g.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
        for (Block b : pages.get(pnro)) {
            AffineTransform t = g.getTransform();
            g.translate(0, b.y);
            b.paint(mc, g);
            g.setTransform(t);
        }
        g.setTransform(t0);
        return PAGE_EXISTS;
    }

    /**
     * Lays the games out on pages of the format, unless they are laid out for its size.
     */
    private void layout(PageFormat pf) {
        if (pages != null && width == pf.getImageableWidth() && height == pf.getImageableHeight()) {
            return;
        }
        width = pf.getImageableWidth();
        height = pf.getImageableHeight();
        pages = new ArrayList<>();
        pages.add(new ArrayList<>());
        y = 0;
        try {
            iterate(media);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        if (pages.get(pages.size() - 1).isEmpty() && pages.size() > 1) {
            pages.remove(pages.size() - 1);
        }
    }

    /**
     * Puts the block below the last one, on a new page when it does not fit.
     */
    private void add(Block b) {
        List<Block> page = pages.get(pages.size() - 1);
        if (y + b.height > height && !page.isEmpty()) {
            page = new ArrayList<>();
            pages.add(page);
            y = 0;
        }
        b.y = y;
        page.add(b);
        y += b.height;
    }

    @Override
    protected void iterateGameChange(MediaContext mc, Game g, int gnro, NodeComments nc, Game gOld) {
        if (g != null && gOld != null && !pages.get(pages.size() - 1).isEmpty()) {
            pages.add(new ArrayList<>());
            y = 0;
        }
    }

    /**
     * The game information, then the diagram starting here, then the other comments, the first
     * of them after a reference to the node's move.
     */
    @Override
    protected void iterateNode(MediaContext mc, NodeComments nc) {
        Diagram d = nc.getDiagram();
        List<TextComment> cmt = nc.getComments() == null ? List.of() : nc.getComments();
        for (TextComment txt : cmt) {
            if (txt.getValue() instanceof ValueInfo) {
                addText(mc, commentText(txt, null));
            }
        }
        if (d != null) {
            lastDiagram = d;
            BoardMetrics met = diagramMetrics.get(d);
            met.setLimitXSize(width);
            met.setLimitYSize(height);
            met.updateDerived(mc);
            add(new DiagramBlock(met));
        }
        BoardObject ref = nc.getReadingReference();
        for (TextComment txt : cmt) {
            if (!(txt.getValue() instanceof ValueInfo)) {
                addText(mc, commentText(txt, ref));
                ref = null;
            }
        }
    }

    /**
     * Adds each line of the text as a paragraph wrapped to the page width.
     */
    private void addText(MediaContext mc, String text) {
        for (String line : text.split("\n")) {
            if (!line.trim().isEmpty()) {
                WrappedText wt = new WrappedText(mc.getFontRenderContext(), line, TEXT_FONT, width);
                wt.setLineSpacing(0, 0, 0.3);
                add(new TextBlock(wt));
            }
        }
    }

    /**
     * The printed values of a comment, one per line, as "key: value"; the first line starts with
     * the reference to the move ref ("Black 12 Dia. 2: ") when ref is given.
     */
    private String commentText(TextComment txt, BoardObject ref) {
        // Game information belongs to the game, not to a diagram.
        Diagram d = txt.getValue() instanceof ValueInfo ? null : txt.getDiagram();
        List<String> lines = new ArrayList<>();
        addValues(lines, d, txt.getValue().getLongValues());
        addValues(lines, d, txt.getValue().getTextValues());
        if (lines.isEmpty()) {
            return "";
        }
        String prefix = "";
        if (ref != null && d != null && diagramMetrics.get(d) != null) {
            String dia = checkDiagramReference(d);
            prefix = d.getReferenceString(diagramMetrics.get(d), ref, true) + (dia != null ? " " + dia : "") + ": ";
        }
        return prefix + String.join("\n", lines);
    }

    private void addValues(List<String> lines, Diagram d, SortedMap<String, String> values) {
        if (values == null) {
            return;
        }
        for (String key : values.keySet()) {
            String value = getPropertyValue(key, values);
            if (SGFSettings.getSGFSettings().getNoPrintPropertySet().contains(key) || value == null
                    || value.trim().isEmpty()) {
                continue;
            }
            String label = getPropertyKeyText(key);
            if (!label.isEmpty()) {
                String dia = checkDiagramReference(d);
                label = label + (dia != null ? " " + dia : "") + ": ";
            }
            lines.add(label + value);
        }
    }

    /**
     * Something on a page, at y from the top of the imageable area.
     */
    private abstract static class Block {
        double y;
        double height;

        abstract void paint(MediaContext mc, Graphics2D g);
    }

    private static class DiagramBlock extends Block {
        private final BoardMetrics met;

        DiagramBlock(BoardMetrics met) {
            this.met = met;
            height = met.getPrintSize().getHeight();
        }

        @Override
        void paint(MediaContext mc, Graphics2D g) {
            met.paintBoard(mc, null);
        }
    }

    private static class TextBlock extends Block {
        private final WrappedText text;

        TextBlock(WrappedText text) {
            this.text = text;
            height = text.getHeight();
        }

        @Override
        void paint(MediaContext mc, Graphics2D g) {
            g.setColor(Color.BLACK);
            text.draw(g, 0, 0, 0);
        }
    }
}
