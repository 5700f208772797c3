/*
 * Draws a strip chart of engine evaluations, one equal-width column per entry of the list handed
 * to setAnalysis. Each column is split at a height derived from the score, black above and white
 * below, or dark and light gray for grayed entries. A red polyline then joins the win rates, and
 * faint guide lines mark fixed score levels and every fiftieth column. The column whose index was
 * given to setCurrentPos is marked in green, and both setters repaint.
 */
package alromex.gui.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import lombok.Setter;

import net.alromex.sgf.Node;
import net.alromex.sgf.property.MoveEvaluation;
import net.alromex.sgf.property.NodeEvaluation;

public class AnalysisGraph extends JPanel {

    /**
     * Index of the highlighted column; a value matching no column, such as -1, highlights nothing,
     * and it starts at 0.
     */
    private int currentPos;
    @Getter
    private List<EData> analysisNodes = new ArrayList<>();

    /**
     * The Lombok getter takes the place of JComponent's getMinimumSize, so layouts read this field
     * directly.
     */
    @Setter
    @Getter
    private Dimension minimumSize = new Dimension(50, 50);
    /**
     * The generated setPreferredSize only stores the field, so a caller must revalidate to get the
     * new size laid out.
     */
    @Setter
    @Getter
    private Dimension preferredSize = new Dimension(50, 50);

    /**
     * Gives a fraction of the height: score 0 gives 0.5, +10 gives 0.75, -10 gives 0.25, and ±20
     * reach the edges.
     */
    double scaleScore(float score) {
        return 0.5 + score / 40.0f;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;
        int w = getWidth();
        int h = getHeight();
        int nodes = analysisNodes.size();

        // With no entries every loop below runs zero times, so this width is never used.
        double wid = (double) w / (double) nodes;
        g2.setRenderingHint(
                RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        int dpi = getToolkit().getScreenResolution();
        for (int ct = 0; ct < nodes; ct++) {
            var nodeEval = analysisNodes.get(ct);
            boolean painted = false;
            double x = wid * ct;
            if ((nodeEval != null) && (nodeEval.getEval() != null)) {
                MoveEvaluation eval = nodeEval.getEval().getEvaluation();
                if (eval != null) {
                    // Example: h = 50 and score 4 give 50 * 0.6 = 30, so 30 px of black on top and
                    // 20 px of white below.
                    double pnt = h * scaleScore(eval.getScore());
                    g2.setColor(nodeEval.isGrayed() ? Color.DARK_GRAY : Color.BLACK);
                    g2.fill(new Rectangle2D.Double(x, 0, wid, pnt));
                    g2.setColor(nodeEval.isGrayed() ? Color.LIGHT_GRAY : Color.WHITE);
                    g2.fill(new Rectangle2D.Double(x, pnt, wid, h - pnt));
                    painted = true;
                    if (currentPos == ct) {
                        g2.setColor(Color.GREEN);
                        double m = x + 0.5 * wid;
                        // About 0.02 inch, e.g. 1.92 px at 96 dpi, but never more than half the
                        // column.
                        double r = Math.min(0.02 * dpi, 0.5 * wid);
                        g2.fill(new Triangle(m - r, 0, m + r, 0, m, pnt));
                        g2.fill(new Triangle(m - r, h, m + r, h, m, pnt));
                    }
                }
            }
            // A current entry without an evaluation has no split point, so its whole column is
            // filled green.
            if (!painted && (ct == currentPos)) {
                g2.setColor(Color.GREEN);
                g2.fill(new Rectangle2D.Double(x, 0, wid, h));
            }
        }
        g2.setColor(Color.RED);
        // Entries without an evaluation are skipped, so the line runs straight from the previous
        // point to the next evaluated one.
        Point2D last = new Point2D.Double(0, h / 2.0);
        for (int ct = 0; ct < nodes; ct++) {
            EData nodeEval = analysisNodes.get(ct);
            if ((nodeEval != null) && (nodeEval.getEval() != null)) {
                MoveEvaluation eval = nodeEval.getEval().getEvaluation();
                if (eval != null) {
                    Point2D pnt = new Point2D.Double(wid * (ct + 0.5), (h - 0.5) * eval.getWinRate());
                    g2.draw(new Line2D.Double(last, pnt));

                    last = pnt;
                }
            }
        }

        // Guides at scores 0, +10 and -10, i.e. at one half, three quarters and one quarter of the
        // height.
        g2.setPaint(new Color(0.5f, 0.5f, 0.5f, 0.5f));
        g2.draw(new Line2D.Double(0, h * scaleScore(0), w, h * scaleScore(0)));
        g2.setPaint(new Color(0.5f, 0.5f, 0.5f, 0.5f));
        g2.draw(new Line2D.Double(0, h * scaleScore(10), w, h * scaleScore(10)));
        g2.setPaint(new Color(0.5f, 0.5f, 0.5f, 0.5f));
        g2.draw(new Line2D.Double(0, h * scaleScore(-10), w, h * scaleScore(-10)));
        // Yellow verticals at columns 0, 50, 100 and so on.
        g2.setPaint(new Color(1f, 1f, 0f, 0.5f));
        // moves
        for (int ct = 0; ct < nodes; ct += 50) {
            g2.draw(new Line2D.Double(wid * ct, 0, wid * ct, h));
        }
    }

    /**
     * The list is kept by reference, so later changes to it appear at the next repaint.
     */
    public void setAnalysis(List<EData> analysis) {
        analysisNodes = analysis;
        repaint();
    }

    public void setCurrentPos(int n) {
        currentPos = n;
        repaint();
    }

    /**
     * The node the column stands for, its evaluation (null leaves the column unpainted), and
     * whether to draw it in gray.
     */
    @Data
    @AllArgsConstructor
    public static class EData {
        Node node;
        NodeEvaluation eval;
        boolean grayed;
    }

    /**
     * Closed path through three vertices given as six values x0, y0, x1, y1, x2, y2.
     */
    static class Triangle extends Path2D.Double {
        public Triangle(double... points) {
            moveTo(points[0], points[1]);
            lineTo(points[2], points[3]);
            lineTo(points[4], points[5]);
            closePath();
        }
    }

}
