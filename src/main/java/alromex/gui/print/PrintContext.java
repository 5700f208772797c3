package alromex.gui.print;

import alromex.export.ExportGeneration;
import alromex.export.MediaContext;
import alromex.gui.UserSettings;
import alromex.gui.Utilities;
import alromex.gui.view.BoardMetrics;
import alromex.gui.view.GraphicStyle;

import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import lombok.Getter;
import lombok.Setter;

import net.alromex.export.NodeComments;
import net.alromex.sgf.Game;
import net.alromex.sgf.Location;
import net.alromex.sgf.Node;
import net.alromex.sgf.property.ValueTextBase;
import net.alromex.sgf.text.SgfTextUtil;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.DiagramGeneration;
import net.alromex.sgf.view.GameCursor;
import net.alromex.sgf.view.TextComment;

/**
 * One document or printout of the games of an export job. The context walks the games and their
 * figures in reading order and hands each node with something to print to iterateNode; the
 * subclasses write it.
 * <p>
 * Every figure (a node that starts a figure, or the root of a game without figures) gives one
 * print diagram, from its start to the node before the next figure start of its variation. The
 * diagram is handed out with the figure's first node, and its comments with the nodes they belong
 * to. Comments of nodes outside every figure line are handed out with the diagram of the last
 * figure on their path, or with none.
 */
public abstract class PrintContext {
    /**
     * Metrics of every diagram of the current run, set to the graphic style and to the media.
     */
    protected Map<Diagram, BoardMetrics> diagramMetrics = new HashMap<>();

    /**
     * The diagram written last; the subclass sets it.
     */
    protected Diagram lastDiagram;

    /**
     * Number of the diagram handed to iterateNode, counting from 1 over all games of the run.
     */
    protected int diagramNro;

    /**
     * The job whose games are walked and whose file names the media files.
     */
    private @Getter @Setter ExportJob job;

    /**
     * Number of each diagram of the current run.
     */
    private final Map<Diagram, Integer> diagramNumbers = new HashMap<>();

    /**
     * The diagram last referenced by checkDiagramReference, and the diagram written then.
     */
    private Diagram referenced, referencedAfter;

    /**
     * Path of the last media file, relative to the document.
     */
    private String lastMediaRelative;

    public abstract int getPageCount(PageFormat pageFormat);

    public abstract ExportGeneration getGeneration();

    /**
     * Prints page pnro of the document.
     *
     * @return Printable.PAGE_EXISTS, or Printable.NO_SUCH_PAGE past the last page
     */
    public abstract int printPage(ExportJob job, MediaContext mc, PageFormat pageFormat, int pnro)
            throws PrinterException;

    /**
     * Called before the first node of each game, with its first node's comments, and once after
     * the last game with g null.
     */
    protected abstract void iterateGameChange(MediaContext mc, Game g, int gnro, NodeComments nc,
            Game gOld) throws IOException;

    /**
     * Called for each node that starts a diagram or has comments, in reading order.
     */
    protected abstract void iterateNode(MediaContext mc, NodeComments nc) throws IOException;

    /**
     * The graphic style of the diagrams: the export style.
     */
    protected GraphicStyle getGraphicStyle() {
        return UserSettings.getSettings().getGraphicStyle(3);
    }

    /**
     * Walks the games of the job.
     */
    protected void iterate(MediaContext mc) throws IOException {
        diagramMetrics.clear();
        diagramNumbers.clear();
        lastDiagram = null;
        referenced = null;
        diagramNro = 0;
        Game gOld = null;
        int gnro = 0;
        for (Game g : job.getGames()) {
            gnro++;
            List<NodeComments> nodes = collectGame(mc, g);
            iterateGameChange(mc, g, gnro, nodes.isEmpty() ? null : nodes.get(0), gOld);
            for (NodeComments nc : nodes) {
                if (nc.getDiagram() != null) {
                    diagramNro = diagramNumbers.get(nc.getDiagram());
                }
                iterateNode(mc, nc);
            }
            gOld = g;
        }
        iterateGameChange(mc, null, gnro + 1, null, gOld);
    }

    /**
     * Builds the print diagrams of game g and the list of nodes to hand out.
     */
    private List<NodeComments> collectGame(MediaContext mc, Game g) {
        // Numbers every move, also those of variations that no figure shows, for the references.
        GameCursor.updateCache(g);
        GameCursor cursor = new GameCursor();
        cursor.setGame(g);
        cursor.setGeneration(new DiagramGeneration(DiagramGeneration.DIAGRAM_GEN_PRINT));
        List<Node> starts = g.getDiagramNodes();
        if (starts.isEmpty()) {
            starts = Collections.singletonList(g.getRootNode());
        }
        // The diagram of each node on a figure line, and of each figure start.
        Map<Node, Diagram> figureOf = new HashMap<>();
        Map<Node, Diagram> startOf = new HashMap<>();
        for (Node start : starts) {
            Node end = g.findFigureEnd(start);
            Diagram d = cursor.getCurrentDiagramFor(end);
            BoardMetrics met = new BoardMetrics();
            met.setStyle(getGraphicStyle());
            met.setMedia(mc.getMedia());
            met.setDiagram(d);
            diagramMetrics.put(d, met);
            diagramNumbers.put(d, diagramNumbers.size() + 1);
            startOf.put(start, d);
            for (Node n = start; n != end.getNext(); n = n.getNext()) {
                figureOf.put(n, d);
            }
        }
        List<NodeComments> res = new ArrayList<>();
        for (Iterator<Location> it = g.getReadingOrderIterator(); it.hasNext();) {
            Location loc = it.next();
            if (!(loc instanceof Node)) {
                continue;
            }
            Node n = (Node) loc;
            ArrayList<TextComment> comments = new ArrayList<>();
            Diagram d = figureOf.get(n);
            if (d != null) {
                // The print generation collected the comments of the figure's nodes.
                if (d.getComments() != null) {
                    for (TextComment txt : d.getComments()) {
                        if (txt.getNode() == n) {
                            comments.add(txt);
                        }
                    }
                }
            } else {
                Diagram pathDiagram = null;
                for (Node p = n; p != null && pathDiagram == null; p = p.getPreviousInPath()) {
                    pathDiagram = startOf.get(p);
                }
                ValueTextBase[] values = {n.getValueInfo(), n.getValueComment()};
                for (ValueTextBase val : values) {
                    if (val != null && !val.isEmpty()) {
                        comments.add(new TextComment(pathDiagram, n, val));
                    }
                }
            }
            Diagram startDiagram = startOf.get(n);
            if (startDiagram != null || !comments.isEmpty()) {
                res.add(new NodeComments(startDiagram, comments, n.getBoardMove()));
            }
        }
        return res;
    }

    /**
     * Creates the file for a diagram's media next to the document: named by the diagram's export
     * name, or by the document's name and the diagram number, with the media's extension.
     *
     * @param rid text added to a name made from the diagram number
     */
    protected OutputStream getMediaOutputStream(MediaContext mc, Diagram d, String rid)
            throws IOException {
        File doc = job.getCommentFile().getAbsoluteFile();
        String name = d.getExportName();
        if (name == null || name.isEmpty()) {
            name = doc.getName();
            int dot = name.lastIndexOf('.');
            if (dot > 0) {
                name = name.substring(0, dot);
            }
            name = name + diagramNro + rid;
        }
        lastMediaRelative = name + "." + mc.getConfiguration().getDefaultExtension();
        return new FileOutputStream(new File(doc.getParentFile(), lastMediaRelative));
    }

    /**
     * The path of the last file made by getMediaOutputStream, relative to the document.
     */
    protected String getLastMediaRelative() {
        return lastMediaRelative;
    }

    /**
     * A reference to diagram d ("Dia. 2") when d is not the diagram written last. Each reference
     * is given once; after it the result is null until another diagram has been written.
     */
    protected String checkDiagramReference(Diagram d) {
        if (d == null || d == lastDiagram || (d == referenced && lastDiagram == referencedAfter)) {
            return null;
        }
        referenced = d;
        referencedAfter = lastDiagram;
        return MessageFormat.format(Utilities.getSgfString("TEXT_DIAGRAM_TITLE"), diagramNumbers.get(d));
    }

    /**
     * The label of an SGF property for print, empty for the comment itself.
     */
    protected String getPropertyKeyText(String key) {
        if ("C".equals(key)) {
            return "";
        }
        return Utilities.getSgfString(key);
    }

    /**
     * The text of property key for print.
     */
    protected String getPropertyValue(String key, SortedMap<String, String> val) {
        return SgfTextUtil.getPropertyValue(key, val);
    }
}
