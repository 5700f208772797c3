package alromex.gui.view;

import alromex.export.MediaContext;
import alromex.gui.setting.FontInfo;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.util.ArrayList;
import java.util.Set;

import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.view.BoardException;
import net.alromex.sgf.view.Diagram;

/**
 * The text under a diagram for one exception, or for several of the same kind combined, such as
 * "23, 29 at 17", "40 pass" or a user's own text. The message is a list of texts and
 * one-element BoardItem arrays, the items being shown as stones or labels.
 */
public class ExceptionView {
    /**
     * Between views on a line; the last view has none.
     */
    private static final String SEPARATOR = "; ";
    private final Diagram diagram;
    private final int type;
    /**
     * The objects the exceptions are about, in order; several after a merge.
     */
    private final ArrayList<BoardObject> targets = new ArrayList<>();
    private final String text;
    private boolean last = false;
    private ArrayList<Object> message;
    /**
     * Built by buildGraphics: the message parts with the separator, and their widths.
     */
    private ArrayList<Object> parts;
    private double[] partWidth;
    private double width;
    private double height;
    private double baseline;

    private ExceptionView(Diagram d, BoardException e) {
        diagram = d;
        type = e.getType();
        targets.add(e.getTarget());
        text = e.getText();
    }

    private ExceptionView(ExceptionView v) {
        diagram = v.diagram;
        type = v.type;
        targets.addAll(v.targets);
        text = v.text;
    }

    /**
     * One view for each exception of the diagram, in order.
     */
    public static ArrayList<ExceptionView> getExceptionView(Diagram d) {
        ArrayList<ExceptionView> list = new ArrayList<>();
        for (BoardException e : d.getExceptions()) {
            list.add(new ExceptionView(d, e));
        }
        return list;
    }

    /**
     * A view listing the moves of both, when they say the same: passes, missing moves, or (only
     * with allowKo) moves at the same point. Null when they cannot be combined.
     */
    public ExceptionView merge(BoardMetrics met, ExceptionView other, boolean allowKo) {
        if (type != other.type || type == BoardException.TYPE_USER || diagram != other.diagram) {
            return null;
        }
        if (type != BoardException.TYPE_PASS && type != BoardException.TYPE_MISSING_MOVE) {
            if (!allowKo || !targets.get(0).getPosition().equals(other.targets.get(0).getPosition())) {
                return null;
            }
        }
        ExceptionView view = new ExceptionView(this);
        view.targets.addAll(other.targets);
        view.parseMessage(met);
        return view;
    }

    /**
     * Shows the object as an item when it can stand as a reference, else as its location.
     */
    private Object reference(BoardMetrics met, BoardItem item, BoardPosition pos) {
        if (item.getReferenceObject() != null) {
            return new BoardItem[]{item};
        }
        return diagram.getLocationText(met, pos);
    }

    /**
     * Builds the message: the targets, then what happened to them.
     */
    public void parseMessage(BoardMetrics met) {
        message = new ArrayList<>();
        for (int ct = 0; ct < targets.size(); ct++) {
            if (ct > 0) {
                message.add(", ");
            }
            BoardObject target = targets.get(ct);
            BoardItem item = new BoardItem();
            item.addBoardObject(target);
            message.add(reference(met, item, target.getPosition()));
        }
        switch (type) {
            case BoardException.TYPE_PASS:
                message.add(" pass");
                break;
            case BoardException.TYPE_MISSING_MOVE:
                message.add(" missing");
                break;
            case BoardException.TYPE_USER:
                message.add(" " + text);
                break;
            default:
                // The point of the move shows another stone or a label; a point showing the
                // target itself is named by its location.
                BoardPosition pos = targets.get(0).getPosition();
                BoardItem at = diagram.getBoardReference(pos);
                message.add(" at ");
                if (at.hasBoardObject(targets.get(0))) {
                    message.add(diagram.getLocationText(met, pos));
                } else {
                    message.add(reference(met, at, pos));
                }
                break;
        }
    }

    /**
     * The message, built with the metrics' coordinate style when not built yet.
     */
    public ArrayList<Object> getMessage(BoardMetrics met) {
        if (message == null) {
            parseMessage(met);
        }
        return message;
    }

    /**
     * Lays out the message in the font with the items at the metrics' point size.
     */
    public void buildGraphics(BoardMetrics met, FontRenderContext frc, Font font) {
        parts = new ArrayList<>(getMessage(met));
        if (!last) {
            parts.add(SEPARATOR);
        }
        LineMetrics lm = font.getLineMetrics("0", frc);
        double textHeight = lm.getAscent() + lm.getDescent();
        height = Math.max(textHeight, met.getMoveYSize());
        baseline = (height - textHeight) / 2 + lm.getAscent();
        partWidth = new double[parts.size()];
        width = 0;
        for (int ct = 0; ct < parts.size(); ct++) {
            Object p = parts.get(ct);
            if (p instanceof String) {
                partWidth[ct] = font.getStringBounds((String) p, frc).getWidth();
            } else {
                partWidth[ct] = met.getMoveXSize();
            }
            width += partWidth[ct];
        }
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    /**
     * The last view gets no separator after it. Takes effect at the next buildGraphics.
     */
    public void setLast(boolean last) {
        this.last = last;
    }

    /**
     * Paints the view laid out by buildGraphics with its top left corner at x, y.
     *
     * @param d        the diagram whose move numbering applies; null for the view's own
     * @param selected objects shown selected; may be null
     */
    public void paint(MediaContext mc, Diagram d, BoardMetrics met, double x, double y,
            Set<BoardObject> selected, FontInfo font) {
        int numOffset = (d != null ? d : diagram).getNumberOffset();
        Graphics2D g = mc.getGraphics2D();
        double px = x;
        for (int ct = 0; ct < parts.size(); ct++) {
            Object p = parts.get(ct);
            if (p instanceof String) {
                g.setColor(Color.black);
                mc.setFont(font);
                mc.printAligned(px, y + baseline, 0, -1, (String) p, 0.0);
            } else {
                met.paintItem(((BoardItem[]) p)[0], numOffset, selected, mc,
                        px + partWidth[ct] / 2, y + height / 2);
            }
            px += partWidth[ct];
        }
    }
}
