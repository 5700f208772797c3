/*
 * Computes the layout of a board diagram for one media context and draws it. Six paint areas are
 * owned here: the board grid, the x and y coordinate strips, the title, the exception list and the
 * outer diagram margin. Each area is sized from one move size and then placed in x and y stacks.
 * updateDerived must run before painting. It reads the raster and font-compression flags, picks
 * the board span from the diagram or its print bounds, computes the move size in setDiagramSize
 * and positions every area in layoutAreas. paintBoard then translates to each area's origin and
 * lets it draw, board first; the board area's transX and transY are shared by the coordinate areas
 * and the hit-testing helpers.
 */
package alromex.gui.view;

import alromex.export.MediaConfiguration;
import alromex.export.MediaContext;
import alromex.export.WrappedText;
import alromex.gui.UserSettings;
import alromex.gui.setting.FontInfo;
import alromex.gui.setting.Margins;
import alromex.gui.setting.TypoBoardSettings;
import alromex.gui.setting.TypoCoordSettings;
import alromex.gui.setting.TypoDiagramSettings;
import alromex.gui.setting.TypoExceptionSettings;
import alromex.gui.setting.TypoTitleSettings;
import alromex.gui.setting.Typography;
import alromex.gui.setting.TypographyCollection;
import alromex.gui.util.LowPassImage;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import net.alromex.export.ExportMetrics;
import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.property.MoveEvaluation;
import net.alromex.sgf.property.PolicyEvaluation;
import net.alromex.sgf.text.SgfTextUtil;
import net.alromex.sgf.util.BoardLineSegment;
import net.alromex.sgf.util.BoardLineSimple;
import net.alromex.sgf.view.BoardExtra;
import net.alromex.sgf.view.BoardViewOptions;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.DiagramElements;
import net.alromex.sgf.view.DiagramGeneration;
import net.alromex.sgf.view.PositionEvaluation;
import net.alromex.util.StaticUtils;

// CPD-OFF
/**
 * Derives component sizes etc based on goban size and media characteristics.
 * The style is derived with {@link MediaContext#getBoardMetrics()}
 */
public class BoardMetrics extends BoardGraphics implements ExportMetrics, BoardViewOptions {
    /**
     * Threshold for showing position evaluations (fraction of the total number of visits of the node)
     */
    public static float SHOW_EVAL_FRACT = 0.004f;
    /**
     * Used typography
     */
    private Typography typography;
    /**
     * This style is being used to show only one move.
     */
    private boolean singleMove = false;
    /**
     * Offset of the board in x direction.
     * Used when printing and only partial area of the board is printed.
     */
    protected int boardOffsetX = 0;
    
    /**
     * Offset of the board in y direction.
     * Used when printing and only partial area of the board is printed.
     */
    protected int boardOffsetY = 0;
    /**
     * Shown diagram.
     */
    private Diagram diagram;
    /**
     * Determines if the size is fitted by scaling stones
     */
    private boolean fitToArea;
    /**
     * Show only the board
     */
    private boolean plainBoard = false;
    /**
     * Do use interactive features
     */
    private boolean interactive = false;
    /**
     * Use font size compression if need
     */
    private boolean useFontCompression;
    /**
     * Used board options
     */
    private BoardOptions boardOptions;
    /**
     * Put coordinate on top of the board.
     */
    private boolean coordinateOnTop = false;
    /**
     * Use Japanese coordinate.
     */
    private boolean useJapaneseCoord = false;
    /**
     * Cached used data
     */
    private DiagramElements cachedElements;
    
    /**
     * Set when painting board position without move number
     */
    static final int IGNORE_MOVE = 1;
    /**
     * Set when painting board position without label, symbol etc
     */
    static final int IGNORE_OTHER = 2;
    /**
     * Number text height compared to move diameter
     */
    public final static double NUMBER_SIZE = 0.90;
    /**
     * Label font height compared to move diameter
     */
    public final static double LABEL_SIZE = 0.90;
    /**
     * Coordinate font height compared to move diameter
     */
    public final static double COORDINATE_SIZE = 0.45;
    /**
     * Exception area font height compared to move diameter
     */
    public final static double EXCEPTION_SIZE = 0.90;
    /**
     * Caption area font height compared to move diameter
     */
    public final static double CAPTION_SIZE = 1.0;
    /**
     * Evaluation font height compared to move diameter
     */
    public final static double EVAL_SIZE[] = {0.25, 0.33, 0.18};
    
    /**
     * Evaluation font position (negative value moves up, positive down) relative to move diameter
     */
    public final static double EVAL_OFFSET[] = {-0.26, 0.05, 0.30};
    /**
     * Contains the limiting relative size of the x coordinate of the diagram.
     * Zero means limit is not used.
     */
    private double limitXSize;
    /**
     * Contains the limiting relative size of the y coordinate of the diagram.
     * Zero means limit is not used.
     */
    private double limitYSize;

    /**
     * Scratch grid shared by every instance for paintComplexSelection. It is cleared on each use
     * and accessed only while synchronized on itself. Board points are stored shifted by one on
     * both axes, so row and column 0 stay false and the scans can read index cx - 1 or cy - 1
     * without going negative.
     */
    private static final boolean selCheck[][] = new boolean[53 + 1][53 + 1];
    /**
     * The diagram is divided to other areas (rectangle) like title, coordinates etc.
     * The key is area id and the value is the area object.
     */
    private final LinkedHashMap<String, PaintArea> areas = new LinkedHashMap<String, PaintArea>();
    /**
     * Row of areas aligned by X coordinate.
     */
    private ArrayList<PaintArea[]> areaXStack;
    /**
     * Row of areas aligned by Y coordinate.
     */
    private ArrayList<PaintArea[]> areaYStack;
    /**
     * Row of areas indexed by area ordering.
     */
    private final ArrayList<PaintArea[][]> areaYIndex = new ArrayList<PaintArea[][]>();
    /**
     * Diagram margin area
     */
    DiagramPaintArea diagramPaintArea = new DiagramPaintArea();
    /**
     * Board (and coordinates) area
     */
    BoardPaintArea boardPaintArea = new BoardPaintArea();
    /**
     * Exception area
     */
    ExceptionPaintArea exceptionArea = new ExceptionPaintArea();
    /**
     * Title area
     */
    TitlePaintArea titleArea = new TitlePaintArea();
    /**
     * X coordinate area
     */
    CoordXArea coordXArea = new CoordXArea();
    /**
     * Y coordinate area
     */
    CoordYArea coordYArea = new CoordYArea();

    /**
     * Outer margin around the whole diagram. Its margins are kept as multiples of the move size
     * from the typography and become absolute, quantized sizes each time the move size changes.
     * layoutAreas reads them only when the style uses margins, and the area draws nothing itself.
     */
    class DiagramPaintArea extends PaintArea {
        private Margins marginMult;
        private Margins marginAbs;

        public DiagramPaintArea() {
            super("AREA_DIAGRAM");
        }

        @Override
        public void updateTypography(Typography typography) {
            TypoDiagramSettings set = typography.getDiagramSettings();
            marginMult = set.getMargins();
        }

        public Margins getMarginMult() {
            return marginMult;
        }

        public Margins getMargin() {
            return marginAbs;
        }

        @Override
        public void setMoveSize(MediaContext mc, double x, double y) {
            // The x and y arguments are not read, because ScaleQuantize takes the move sizes from
            // the metrics. setMoveXSize and setMoveYSize must therefore have run first, which
            // setDiagramSize does before layoutAreas.
            marginAbs = ScaleQuantize(marginMult);
        }

        @Override
        protected void drawContent(MediaContext mc, BoardExtra ext) {
        }

        @Override
        public Rectangle2D getUserSelectionArea() {
            // The hit rectangle grows by 3 units on every side, so a click just outside the
            // diagram still finds it. findHit checks areas in registration order and this area is
            // registered last, so every other area wins where they overlap.
            return new Rectangle2D.Double(getX() - 3, getY() - 3, getWidth() + 6, getHeight() + 6);
        }
    }

    /**
     * Board grid area: background, grid lines, hoshi, stones, move numbers, labels, symbols,
     * territory marks, evaluations and selections. setMoveSize derives every scaled size and font
     * from the move size. transX and transY convert board columns and rows to positions inside
     * this area, and the coordinate areas and outer hit-testing methods reuse those conversions.
     */
    class BoardPaintArea extends PaintArea {
        /**
         * Board margins in multiples of the move size, one for colour and one for black-and-white
         * diagrams. confMargin picks one into marginF and setMoveSize scales it into margin. A
         * negative result becomes invisibleBoard, the inset of the painted board background.
         */
        private double colorMargin;
        private double bwMargin;
        private double marginF;
        private double margin;
        private double invisibleBoard;
        private Margins marginMult;
        private Margins marginAbs;
        protected FontInfo labelFnt;
        protected FontInfo scaledLabelFnt;
        protected FontInfo moveFnt[];
        protected FontInfo scaledMoveFnt[];
        /**
         * One font per evaluation text line. Index ct pairs with EVAL_SIZE[ct] and
         * EVAL_OFFSET[ct], so an evaluation can show at most three lines.
         */
        protected FontInfo scaledEvalFont[] = new FontInfo[EVAL_SIZE.length];
        protected TypoBoardSettings.Metrics vector;
        protected TypoBoardSettings.Metrics bitmap;
        /**
         * Metrics in use: the bitmap set on raster media and the vector set otherwise, chosen in
         * setMoveSize.
         */
        protected TypoBoardSettings.Metrics met;
        protected double selectionWidth;
        protected java.awt.BasicStroke selectionStroke;
        protected java.awt.BasicStroke symbolStroke;
        protected double whiteSize;
        protected double blackSize;
        protected double evalSize;
        protected double growBlack;
        protected double growWhite;
        protected boolean whiteCircle;
        protected boolean moveConnectLine;
        /**
         * Indexed by stone colour, 1 or 2, plus 2 for a dimmed stone; index 0 is never filled.
         */
        private final LowPassImage cachedCircle[] = new LowPassImage[5];

        Color printBorderColor = Color.gray;
        Color selectionColor = Color.red;

        BoardPaintArea() {
            super("AREA_BOARD");
        }

        @Override
        public void updateTypography(Typography typography) {
            TypoBoardSettings set = typography.getBoardAreaSettings();
            marginMult = set.getMargins();
            colorMargin = set.getColorBoardMargin();
            bwMargin = set.getBWBoardMargin();
            labelFnt = set.getLabelFont();
            moveFnt = set.getMoveFonts();
            vector = set.getVectorMetrics();
            bitmap = set.getBitmapMetrics();
            growBlack = set.getGrowBlack();
            growWhite = set.getGrowWhite();
            whiteCircle = set.getWhiteMoveCircle();
            moveConnectLine = set.getMoveConnectLine();
        }

        /**
         * Calculates margins of the board
         */
        public double confMargin(boolean single, boolean bw) {
            // A single-move view uses no margin. The chosen value stays in marginF even when
            // negative, because setMoveSize turns a negative margin into an invisible board inset.
            // Only the return value is clamped to zero, and that value is what setDiagramSize adds
            // to the space needed.
            if (single) {
                //single move, no margins
                marginF = 0;
            } else {
                marginF = (bw ? bwMargin : colorMargin);
            }
            return marginF > 0 ? marginF : 0.0;
        }

        public Margins getMarginMult() {
            return marginMult;
        }

        @Override
        public void setMoveSize(MediaContext mc, double x, double y) {
            // Example: marginF 0.5 and move size 30 on raster media give margin 15. marginF -0.2
            // gives floor(-6) = -6, so invisibleBoard becomes 6 and the margin becomes 0.
            margin = quantize(marginF * x);
            invisibleBoard = 0;
            if (margin < 0) {
                invisibleBoard = -margin;
                margin = 0;
            }
            // On raster media with an even move size the whole grid moves half a pixel left; a
            // margin of 15 with move size 30 becomes 14.5. lp then snaps line coordinates to pixel
            // centres or edges from this start.
            if (isRaster() && ((int) x & 1) == 0) {
                //shift board to correct board edge location to left
                margin -= 0.5;
            }
            marginAbs = ScaleQuantize(marginMult);
            // Width and height cover only the visible span bx by by, not the whole board, so a
            // print area shrinks the area. Example: move size 30, bx 19, margin 14.5 and no
            // absolute margins give 570 + 29 = 599.
            setWidth(mc, BoardMetrics.this.getMoveXSize() * bx + 2 * margin + marginAbs.left + marginAbs.right);
            setHeight(mc, BoardMetrics.this.getMoveYSize() * by + 2 * margin + marginAbs.top + marginAbs.bottom);
            // Labels and move numbers are both scaled with LABEL_SIZE. Move fonts keep their own
            // compression factor only when the media configuration asks for font compression, and
            // use 1.0 otherwise.
            scaledLabelFnt = labelFnt.derive(LABEL_SIZE * x);
            scaledMoveFnt = new FontInfo[moveFnt.length];
            for (int ct = 0; ct < moveFnt.length; ct++) {
                scaledMoveFnt[ct] = moveFnt[ct].derive(LABEL_SIZE * x, (BoardMetrics.this.useFontCompression ? moveFnt[ct].getCompression() : 1.0));
            }
            // Evaluation fonts derive from the label font; with move size 30 the three lines are
            // 7.5, 9.9 and 5.4 units high.
            for (int ct = 0; ct < scaledEvalFont.length; ct++) {
                scaledEvalFont[ct] = labelFnt.derive(EVAL_SIZE[ct] * x, 1.0);
            }
            // mf is just under one half, so a stone radius is slightly less than half a cell.
            // Example on raster media with move size 30 and moveSizeMult 1: whiteSize is 14.4 and
            // evalSize is 12.96. blackSize adds met.whiteWidth to the cell size before scaling.
            met = BoardMetrics.this.isRaster() ? bitmap : vector;
            double mf = BoardMetrics.this.isRaster() ? 0.48 : 0.492;
            whiteSize = mf * x * met.moveSizeMult;
            blackSize = mf * (x + met.whiteWidth) * met.moveSizeMult;
            evalSize = mf * x * 0.9;
            // The int cast floors the selection stroke width: move size 30 gives (int) 1.9 = 1,
            // and move size 50 gives (int) 2.3 = 2.
            selectionWidth = (int) (1.3 + BoardMetrics.this.getMoveXSize() / 50);
            selectionStroke = new java.awt.BasicStroke((float) selectionWidth, java.awt.BasicStroke.CAP_SQUARE, java.awt.BasicStroke.JOIN_MITER);
            // Symbol strokes scale with the move size but never drop below one pixel on raster
            // media. Move size 10 with multiplier 1 gives 0.8, which is raised to 1.
            double sw = 0.08 * met.symbolWidthMult * BoardMetrics.this.getMoveXSize();
            if (sw < 1 && BoardMetrics.this.isRaster()) {
                sw = 1;
            }
            symbolStroke = new java.awt.BasicStroke((float) sw, java.awt.BasicStroke.CAP_SQUARE, java.awt.BasicStroke.JOIN_MITER);
            // Records the largest extent one point can occupy: the larger cell side or the white
            // stone diameter, whichever is bigger.
            BoardMetrics.this.setMoveDiameterMax(Math.max(Math.max(BoardMetrics.this.getMoveXSize(), BoardMetrics.this.getMoveYSize()), 2.0 * whiteSize));
        }

        /**
         * Maps a board column to the centre of its cell inside this area. The offset makes the
         * first column of a print area land on the first cell. With move size 30, margin 15, no
         * absolute margin and boardOffsetX 3, column 3 maps to 30 * 0.5 + 15 = 30.
         */
        double transX(double x) {
            return getMoveXSize() * (x - boardOffsetX + 0.5) + margin + marginAbs.left;
        }

        double transY(double y) {
            return getMoveYSize() * (y - boardOffsetY + 0.5) + margin + marginAbs.top;
        }

        /**
         * Inverse of transX. It returns a fractional column whose integer values are cell centres
         * and leaves rounding to the caller. With move size 30 and margin 15, x 75 gives 60 / 30 -
         * 0.5 = 1.5, the border between columns 1 and 2.
         */
        double invertX(double x) {
            return (x - margin - marginAbs.left) / getMoveXSize() - 0.5 + BoardMetrics.this.boardOffsetX;
        }

        double invertY(double y) {
            return (y - margin - marginAbs.top) / getMoveYSize() - 0.5 + boardOffsetY;
        }

        /**
         * The hoshi dot diameter comes straight from met.hcWidth and is not scaled with the move
         * size here.
         */
        protected java.awt.Shape getHCShape(double x, double y) {
            double ss = met.hcWidth;
            return new Ellipse2D.Double(x - ss / 2, y - ss / 2, ss,
                    ss);
        }

        /**
         * On raster media this snaps a line coordinate so a line of odd pixel width is centred on
         * a pixel (floor + 0.5) and an even one sits on a pixel edge (ceil). Example: width 1
         * keeps 14.5 as 14.5 and turns 15 into 15.5; width 2 turns 14.5 into 15. Vector media get
         * the value unchanged.
         */
        private double lp(double x, double w) {
            if (!BoardMetrics.this.isRaster()) {
                return x;
            }
            double bitWidth = Math.ceil(w);
            if ((int) bitWidth % 2 != 0) {
                return Math.floor(x) + 0.5;
            }
            return Math.ceil(x);
        }

        private void boardLine(Graphics2D g, BasicStroke ls, boolean dimmed, double x1, double y1, double x2, double y2) {
            // Stroke and colour are set only when they differ by reference from the current ones,
            // so consecutive segments with the same style skip redundant state changes. Dimmed
            // segments use dark grey.
            if (g.getStroke() != ls) {
                g.setStroke(ls);
            }
            Color c = dimmed ? Color.darkGray : Color.black;
            if (g.getColor() != c) {
                g.setColor(c);
            }
            Line2D l = new Line2D.Float();
            double w = ls.getLineWidth();
            l.setLine(lp(x1, w), lp(y1, w), lp(x2, w), lp(y2, w));
            g.draw(l);
        }

        /**
         * An evaluation is shown only when the point's share of the node's visits reaches
         * SHOW_EVAL_FRACT, or when its move evaluation has positive extra visits. With the default
         * 0.004, that is 40 of 10,000 visits. The negated comparison also treats a NaN visit
         * fraction as below the threshold.
         */
        private PositionEvaluation getEvaluation(BoardItem item) {
            PositionEvaluation eval = item.getEvaluation();
            if (eval == null) {
                return null;
            }
            MoveEvaluation me = eval.getMoveEval();
            return !(eval.getVisitFraction() >= SHOW_EVAL_FRACT) && (me == null || me.getExtVisit() <= 0) ? null : eval;
        }

        /**
         * Drawing runs in fixed stages marked by paint phases: background (16), grid lines (32),
         * hoshi (33), then stone bodies and evaluations. All text follows in a second pass, and
         * last come print bounds, selection areas, selected points and extra labels. Every
         * position comes from transX and transY, so setMoveSize must have run.
         */
        @Override
        protected void drawContent(MediaContext mc, BoardExtra ext) {
            Graphics2D g = mc.getGraphics2D();
            DiagramElements elem = diagram.getCurrentElem();
            int sx = diagram.getXSize();
            int sy = diagram.getYSize();
            // bdim is the mean cell side. hbdim, half of it, is how far one point reaches along a
            // grid line, and it is used to cut lines around hidden, dimmed or marked points.
            double bdim = (getMoveXSize() + getMoveYSize()) / 2;
            double hbdim = bdim / 2;
            mc.setPaintPhase(16);
            g.setColor(getBoardColor());
            double w = getWidth() - marginAbs.left - marginAbs.right;
            double h = getHeight() - marginAbs.top - marginAbs.bottom;
            // A black-and-white diagram has no visible board colour, so the box is only registered
            // with the media context instead of filled. Both cases are inset by invisibleBoard on
            // every side.
            if (isBWDiagram()) {
                mc.printInvisibleBox(new Rectangle2D.Double(marginAbs.left + invisibleBoard,
                        marginAbs.top + invisibleBoard,
                        w - 2 * invisibleBoard,
                        h - 2 * invisibleBoard));
            } else {
                g.fill(new Rectangle2D.Double(marginAbs.left + invisibleBoard,
                        marginAbs.top + invisibleBoard, w - 2 * invisibleBoard,
                        h - 2 * invisibleBoard));
            }
            mc.setPaintPhase(32);
            //draw board lines
            g.setColor(Color.black);
            Stroke origS = g.getStroke();
            // One line helper is reused for every column and row. init sets the full span between
            // the first and last point, the loop cuts or dims ranges along it, and getSegments
            // yields the pieces to draw. Border lines use the border stroke and inner lines use
            // the line stroke.
            final BoardLineSimple line = new BoardLineSimple();
            for (int cx = 0; cx < sx; cx++) {
                double pos = transX(cx);
                BasicStroke ls = (cx == 0 || cx == sx - 1) ? met.borderStroke : met.lineStroke;
                line.init(transY(0), transY(sy - 1));
                double dimmedStart = 0;
                double hiddenStart = 0;
                for (int cy = 0; cy < sy; cy++) {
                    BoardItem item = ext.getItem(diagram, cx, cy);
                    // A hidden run starts at the first hidden point after a viewed one, or at the
                    // edge. It is cut when the run ends, reaching half a cell beyond each end, so
                    // the grid disappears entirely around hidden points.
                    if (!item.isViewed()) {
                        if (cy == 0 || ext.getItem(diagram, cx, cy - 1).isViewed()) {
                            hiddenStart = transY(cy) - hbdim;
                        }
                        if (cy == sy - 1 || ext.getItem(diagram, cx, cy + 1).isViewed()) {
                            line.removeRange(hiddenStart, transY(cy) + hbdim);
                        }
                    } else {
                        // Dimmed runs are tracked the same way but are marked dimmed instead of
                        // cut, so those segments are drawn in dark grey.
                        if (item.isDimmed()) {
                            if (cy == 0 || !ext.getItem(diagram, cx, cy - 1).isDimmed()) {
                                dimmedStart = transY(cy) - hbdim;
                            }
                            if (cy == sy - 1 || !ext.getItem(diagram, cx, cy + 1).isDimmed()) {
                                line.setDimmed(dimmedStart, transY(cy) + hbdim, true);
                            }
                        }
                    }
                    // Unless moveConnectLine is set, the segment between two adjacent stones is
                    // removed. An empty viewed point keeps its grid clear under its text or marks:
                    // a full cell for content, and 85 percent for an evaluation so the line stops
                    // just outside the evaluation disc.
                    if (item.getStone() != null) {
                        if ((!moveConnectLine & cy < sy - 1)
                                && ext.getItem(diagram, cx, cy + 1).getStone() != null) {
                            //no line between adjacent stones
                            line.removeRange(transY(cy), transY(cy + 1));
                        }
                    } else if (item.isViewed()) {
                        if (item.hasEvaluation()) {
                            line.removeRange(transY(cy) - 0.85 * hbdim, transY(cy) + 0.85 * hbdim);
                        } else if (item.hasContent()) {
                            line.removeRange(transY(cy) - hbdim, transY(cy) + hbdim);
                        }
                    }
                }
                for (BoardLineSegment seg : line.getSegments()) {
                    boardLine(g, ls, seg.isDimmed(), pos, seg.getStart(), pos, seg.getEnd());
                }
            }
            // Same pass as the columns above, run along each row with x and y swapped.
            for (int cy = 0; cy < sy; cy++) {
                double pos = transY(cy);
                BasicStroke ls = (cy == 0 || cy == sy - 1) ? met.borderStroke : met.lineStroke;
                line.init(transX(0), transX(sx - 1));
                double dimmedStart = 0;
                double hiddenStart = 0;
                for (int cx = 0; cx < sx; cx++) {
                    BoardItem item = ext.getItem(diagram, cx, cy);
                    if (!item.isViewed()) {
                        if (cx == 0 || ext.getItem(diagram, cx - 1, cy).isViewed()) {
                            hiddenStart = transX(cx) - hbdim;
                        }
                        if (cx == sx - 1 || ext.getItem(diagram, cx + 1, cy).isViewed()) {
                            line.removeRange(hiddenStart, transX(cx) + hbdim);
                        }
                    } else {
                        if (item.isDimmed()) {
                            if (cx == 0 || !ext.getItem(diagram, cx - 1, cy).isDimmed()) {
                                dimmedStart = transX(cx) - hbdim;
                            }
                            if (cx == sx - 1 || !ext.getItem(diagram, cx + 1, cy).isDimmed()) {
                                line.setDimmed(dimmedStart, transX(cx) + hbdim, true);
                            }
                        }
                    }
                    if (item.getStone() != null) {
                        if ((!moveConnectLine & cx < sx - 1)
                                && ext.getItem(diagram, cx + 1, cy).getStone() != null) {
                            //no line between adjacent stones
                            line.removeRange(transX(cx), transX(cx + 1));
                        }
                    } else if (item.isViewed()) {
                        if (item.hasEvaluation()) {
                            line.removeRange(transX(cx) - 0.85 * hbdim, transX(cx) + 0.85 * hbdim);
                        } else if (item.hasContent()) {
                            line.removeRange(transX(cx) - hbdim, transX(cx) + hbdim);
                        }
                    }
                }
                for (BoardLineSegment seg : line.getSegments()) {
                    boardLine(g, ls, seg.isDimmed(), seg.getStart(), pos, seg.getEnd(), pos);
                }
            }
            // Restores the stroke that the grid loops replaced.
            g.setStroke(origS);
            //draw moves
            int numOffset = diagram.getNumberOffset();
            // numOffset shifts the displayed move numbers. bestScoreForColor is the reference from
            // which each evaluation's summary and text are computed.
            float bestScoreForColor = ext.getBestScoreForColor(diagram);
            g.setColor(Color.black);
            for (int cx = 0; cx < sx; cx++) {
                for (int cy = 0; cy < sy; cy++) {
                    BoardItem item = ext.getItem(diagram, BoardPosition.getPosition(cx, cy));
                    if (item.isViewed()) {
                        double ccx = transX(cx);
                        double ccy = transY(cy);
                        // A hoshi is drawn only on an empty point without marks, so stones, labels
                        // and evaluations cover it. Dimmed points get a grey dot.
                        if (BoardMetrics.this.isHandicapPoint(cx, cy) && elem.isHcPoints()) {
                            //print handicap point (hoshi) only if the position has no content
                            boolean printObj = item.hasContent();
                            if (!printObj) {
                                mc.setPaintPhase(33);
                                if (item.isDimmed()) {
                                    g.setColor(Color.darkGray);
                                } else {
                                    g.setColor(Color.black);
                                }
                                Shape hc = getHCShape(ccx, ccy);
                                g.fill(hc);
                            }
                        }
                        // Stones get only their body here, because paintBoardBody passes no
                        // number, and empty points get their evaluation disc and text. All
                        // remaining text follows in the next loop, so no body drawn later can
                        // cover it.
                        if (item.getStone() != null) {
                            paintBoardBody(item, numOffset, mc, ccx, ccy);
                        }
                        if (item.getStone() == null) {
                            paintEvaluation(item, mc, ccx, ccy, bestScoreForColor);
                        }
                    }
                }
            }
            // Text pass. Among viewed points, only empty ones showing an evaluation are skipped,
            // since paintEvaluation already wrote their text.
            g.setColor(Color.black);
            for (int cx = 0; cx < sx; cx++) {
                for (int cy = 0; cy < sy; cy++) {
                    BoardItem item = ext.getItem(diagram, BoardPosition.getPosition(cx, cy));
                    PositionEvaluation posEval = getEvaluation(item);
                    if (item.isViewed() && (item.getStone() != null || posEval == null)) {
                        double ccx = transX(cx);
                        double ccy = transY(cy);
                        paintBoardText(item, numOffset, ext.getSelected(), mc, ccx, ccy);
                    }
                }
            }

            DiagramGeneration gen = diagram.getGeneration();
            // In interactive mode, while the print area is not applied, its bounds are outlined in
            // grey two units outside the cells so the user sees what would be printed.
            if (!diagram.isPrintAreaApplied() && gen.isAllowBounds() && isInteractive()) {
                //paint print bounds
                BoardArea a = diagram.getPrintBounds();
                if (a != null) {
                    g.setColor(printBorderColor);
                    paintComplexSelection(g, a, 2);
                }
            }
            // Selected areas are outlined one unit outside their cells. Selected points get a
            // circle whose box spans exactly one cell, 30 by 30 with move size 30.
            if (ext.getAreas() != null || ext.getPoints() != null) {
                g.setColor(selectionColor);
                g.setStroke(selectionStroke);
                if (ext.getAreas() != null) {
                    paintComplexSelection(g, ext.getAreas(), 1);
                }
                if (ext.getPoints() != null) {
                    ArrayList<BoardPosition> pnt = ext.getPoints().getAsPointList();
                    for (int ct = 0; ct < pnt.size(); ct++) {
                        BoardPosition p = pnt.get(ct);
                        double x1 = transX(p.getX() - 0.5f);
                        double y1 = transY(p.getY() - 0.5f);
                        double x2 = transX(p.getX() + 0.5f);
                        double y2 = transY(p.getY() + 0.5f);
                        g.draw(new java.awt.geom.Ellipse2D.Double(x1, y1, x2 - x1, y2 - y1));
                    }
                }
            }
            // Extra items carry navigation labels, written in the selection colour. Skipped are
            // positions off the board, points whose own text, territory or evaluation would be
            // overwritten, and hidden points.
            if (ext.getItems() != null && ext.getItems().size() > 0) {
                mc.setFont(scaledLabelFnt);
                g.setColor(selectionColor);
                for (BoardPosition pos : ext.getItems().keySet()) {
                    if (!pos.isBoard()) {
                        continue;
                    }
                    int ix = pos.getX();
                    int iy = pos.getY();
                    BoardItem item = ext.getItem(diagram, BoardPosition.getPosition(ix, iy));
                    PositionEvaluation posEval = getEvaluation(item);
                    if (item.hasText() || item.getTerritory() != null
                            || posEval != null) {
                        //has printed object preventing selected item to be shown
                        continue;
                    }
                    if (item.isViewed()) {
                        double x1 = transX(ix);
                        double y1 = transY(iy);
                        BoardItem extraItem = ext.getItems().get(pos);
                        String elbl = extraItem.getLabelNaviString();
                        if (elbl != null) {
                            mc.printAligned(x1, y1, 0.5, 0.5, elbl, 0.0);
                        }
                    }
                }
            }
        }

        /**
         * Draws a selection ring of radius (int)(0.45 * move size), 13 for move size 30, so the
         * ring is 26 wide and stays inside the cell. The stroke is restored afterwards, but the
         * colour is left as the selection colour.
         */
        void paintMoveSelection(MediaContext mc, double x, double y) {
            Graphics2D g = mc.getGraphics2D();
            double hbdim = (int) (0.45 * getMoveXSize());
            double bdim = 2.0 * hbdim;
            java.awt.Stroke s = g.getStroke();
            g.setColor(selectionColor);
            g.setStroke(selectionStroke);
            g.draw(new java.awt.geom.Ellipse2D.Double(x - hbdim, y - hbdim, bdim,
                    bdim));
            g.setStroke(s);
        }

        public void printCentered(MediaContext mc, double x, double y, String text, double incBold) {
            mc.printAligned(x, y, 0.5, 0.5, text, incBold);
        }

        /**
         * Colour 1 uses the black radius; every other colour value gets the white radius.
         */
        public java.awt.Shape getStoneShape(double x, double y, int color) {
            double ss = (color == 1 ? blackSize : whiteSize);
            return new java.awt.geom.Ellipse2D.Double(x - ss, y - ss, 2 * ss, 2 * ss);
        }

        /**
         * Draws an evaluation disc on an empty point. A move evaluation colours the disc by its
         * summary and writes up to three text lines. A policy-only evaluation writes one
         * percentage and is shown only from 1 percent up. Points without a visible evaluation are
         * left untouched.
         */
        void paintEvaluation(BoardItem item, MediaContext mc, double x, double y, float bestScoreForColor) {
            PositionEvaluation eval = getEvaluation(item);
            if (eval != null) {
                Graphics2D g = mc.getGraphics2D();
                double ss = evalSize;
                java.awt.geom.Ellipse2D s = new java.awt.geom.Ellipse2D.Double(x - ss, y - ss, 2 * ss, 2 * ss);
                if (eval.getMoveEval() != null) {
                    // Maps the summary s to 0..1 as (1.2 * s + 1) / 2, clamped. Example: s 0 gives
                    // 0.5, colour (0.75, 0.65, 0) at alpha 0.75. s 1 gives 1.1, clamped to 1,
                    // opaque green (0.5, 1, 0). s -1 gives -0.1, clamped to 0, half-transparent
                    // (1, 0.3, 0).
                    float sum = StaticUtils.range(0, 0.5f * (1.2f * eval.getSummary(bestScoreForColor) + 1.0f), 1.0f);
                    g.setColor(new Color(1.0f - 0.5f * sum, 0.3f + 0.7f * sum, 0, 0.5f + 0.5f * sum));
                    g.fill(s);
                    g.setColor(Color.BLACK);
                    int bdim = (int) getMoveXSize();
                    // Line ct uses scaledEvalFont[ct] and is moved EVAL_OFFSET[ct] move sizes from
                    // the centre; with move size 30 the three lines sit 7.8 up, 1.5 down and 9
                    // down. Null lines are skipped, and the array must not be longer than three.
                    String txt[] = eval.getText(bestScoreForColor);
                    for (int ct = 0; ct < txt.length; ct++) {
                        if (txt[ct] != null) {
                            mc.setFont(scaledEvalFont[ct]);
                            printCentered(mc, x, y + EVAL_OFFSET[ct] * bdim, txt[ct], 0.0);
                        }
                    }
                } else if (eval.getPolicyEval() != null) {
                    PolicyEvaluation pe = eval.getPolicyEval();
                    // The policy disc always uses the full-score colour. The percentage is
                    // truncated, so P 0.257 prints 25%.
                    if (pe.getP() >= 0.01) {
                        float sum = 1.0f;
                        g.setColor(new Color(1.0f - 0.5f * sum, 0.3f + 0.7f * sum, 0, 0.5f + 0.5f * sum));
                        g.fill(s);
                        g.setColor(Color.BLACK);
                        int bdim = (int) getMoveXSize();
                        mc.setFont(scaledEvalFont[1]);
                        printCentered(mc, x, y + EVAL_OFFSET[1] * bdim, String.format("%d%%", (int) (100 * pe.getP())), 0.0);
                    }
                }
            }
        }

        /**
         * Paints a stone body. The dark and light colours are chosen here rather than by the
         * caller, and are shifted to grey for dimmed points. An item without a stone draws nothing
         * beyond setting the paint phase.
         */
        void paintBody(BoardItem item, int numOffset, MediaContext mc, double x, double y) {
            mc.setPaintPhase(48);
            Graphics2D g = mc.getGraphics2D();
            Color dark = !item.isDimmed() ? Color.black : Color.darkGray;
            Color light = !item.isDimmed() ? Color.white : Color.lightGray;
            if (item.getStone() != null) {
                int stone_color = item.getStone().getColor();
                java.awt.Shape s = getStoneShape(x, y, stone_color);
                Rectangle rect = s.getBounds();
                // Raster stones between 2 and 59 pixels wide are drawn from a supersampled,
                // low-pass filtered image. The factor is 3 up to 30 pixels and 2 above. The bounds
                // are grown by one pixel on each side so the soft edge fits. One cached image is
                // kept per stone colour and dimmed state and is rebuilt when missing or when its
                // size no longer matches.
                if (mc.isRaster() && rect.width > 1 && rect.width < 60) {
                    rect = new Rectangle(rect.x - 1, rect.y - 1, rect.width + 2, rect.height + 2);
                    int mult = (rect.width > 30 ? 2 : 3);
                    int cacheInx = item.isDimmed() ? stone_color + 2 : stone_color;
                    LowPassImage im = cachedCircle[cacheInx];
                    if (im == null || im.getWidth() != mult * rect.width || im.getHeight() != mult * rect.height) {
                        //draw not cached yet
                        im = new LowPassImage(rect.width, rect.height, 2, mult);
                        Graphics2D gg = (Graphics2D) im.getGraphics();
                        // The stone shape is in area coordinates, so the image's graphics is
                        // shifted by the grown rectangle's corner to put that corner at the image
                        // origin. The target graphics is then shifted the other way to place the
                        // image, and shifted back afterwards.
                        gg.translate(-rect.x, -rect.y);
                        gg.setColor(stone_color == 1 ? dark : light);
                        gg.fill(s);
                        // White stones get a dark outline when the typography asks for it or the
                        // diagram is black-and-white, where a white disc would otherwise not show.
                        if (stone_color == 2 && (whiteCircle || isBWDiagram())) {
                            gg.setColor(dark);
                            gg.setStroke(met.whiteStroke);
                            gg.draw(s);
                        }
                        gg.dispose();
                        im = im.getLowPassImage();
                        cachedCircle[cacheInx] = im;
                    }
                    g.translate(rect.x, rect.y);
                    im.drawImage(g);
                    g.translate(-rect.x, -rect.y);
                } else {
                    g.setColor(stone_color == 1 ? dark : light);
                    g.fill(s);
                    if (stone_color == 2 && (whiteCircle || isBWDiagram())) {
                        g.setColor(dark);
                        g.setStroke(met.whiteStroke);
                        g.draw(s);
                    }
                }
            }
        }

        /**
         * Paints the move number, label, symbol and territory of one point. Only one of number,
         * label or symbol is shown: the number wins over the label, and the label wins over the
         * symbol. The ignore bits then hide groups: IGNORE_OTHER hides label, symbol and
         * territory, and IGNORE_MOVE hides the number. Selection state is decided before the
         * ignore bits apply.
         */
        protected void paintText(BoardItem item, int numOffset, MediaContext mc, double x, double y, Set<BoardObject> selected, int ignore) {
            mc.setPaintPhase(49);
            Graphics2D g = mc.getGraphics2D();
            Color dark = Color.black;
            Color light = Color.white;
            int bdim = (int) getMoveXSize();
            if (item.isDimmed()) {
                dark = Color.darkGray;
                light = Color.lightGray;
            }
            boolean printNumber = item.isViewStoneNumber();
            int stone_color = 0;
            int stone_number = 0;
            if (item.getStone() != null) {
                stone_number = item.getMoveNumber(numOffset);
                stone_color = item.getStone().getColor();
                // A selected stone gets its ring here, before its number, so the text is drawn
                // over the ring.
                if (selected != null && selected.contains(item.getStone())) {
                    paintMoveSelection(mc, x, y);
                }
            }
            String labelStr = item.getLabelNaviString();
            boolean printLabel = labelStr != null;
            boolean printSymbol = item.getSymbolNro() != 0;
            int markSymbol = 0;
            boolean txtSelected = false;
            if (printNumber) {
                //no symbols and label
                printSymbol = false;
                printLabel = false;
            } else if (printLabel) {
                printSymbol = false;
            }
            // Label selection is checked only when the label is actually shown, and symbol
            // selection only when the symbol is shown.
            if (printLabel && item.getLabel() != null) {
                txtSelected = selected != null && selected.contains(item.getLabel());
            }
            if (printSymbol) {
                markSymbol = item.getSymbolNro();
                txtSelected |= selected != null && item.getSymbol() != null && selected.contains(item.getSymbol());
            }
            int offset = 0;
            if (printNumber && (printLabel || printSymbol)) {
                offset = bdim / 3;
            }
            if ((ignore & IGNORE_OTHER) != 0) {
                printSymbol = false;
                printLabel = false;
            }
            if ((ignore & IGNORE_MOVE) != 0) {
                printNumber = false;
            }
            // Territory is a disc half a cell wide in the owner's colour. It is outlined when
            // selected, in selection colour and stroke. It is also outlined in the opposite colour
            // when the point holds a stone of the same colour, which keeps the disc visible, and
            // for white territory when white outlines are on.
            if ((ignore & IGNORE_OTHER) == 0 && item.getTerritory() != null) {
                java.awt.Stroke s = g.getStroke();
                boolean sel = selected != null && selected.contains(item.getTerritory());
                int color = item.getTerritory().getColor();
                if (color == 1) {
                    g.setColor(dark);
                } else {
                    g.setColor(light);
                }
                // With move size 30 the territory disc is 15 wide, centred on the point.
                double td = 0.5 * bdim;
                java.awt.geom.Ellipse2D elli = new java.awt.geom.Ellipse2D.Double(x - td / 2, y - td / 2, td, td);
                boolean doDraw = sel || stone_color == color || (color == 2 && (whiteCircle || isBWDiagram()));
                g.fill(elli);
                if (doDraw) {
                    if (sel) {
                        g.setStroke(selectionStroke);
                        g.setColor(selectionColor);
                    } else {
                        g.setStroke(met.whiteStroke);
                        if (color == 1) {
                            g.setColor(light);
                        } else {
                            g.setColor(dark);
                        }
                    }
                    g.draw(elli);
                }
                g.setStroke(s);
            }
            if (printSymbol || printLabel || printNumber) {
                Color charColor;
                java.awt.Stroke s = g.getStroke();
                // Text colour is the selection colour when the label or symbol is selected, light
                // on a black stone, and dark otherwise, including on white stones and empty
                // points.
                if (txtSelected) {
                    charColor = selectionColor;
                } else if (stone_color == 1) {
                    charColor = light;
                } else {
                    charColor = dark;
                }
                // The selection stroke replaces the symbol stroke only when the selection goes
                // with a shown label or number. A selected symbol alone keeps the symbol stroke
                // and changes only its colour.
                java.awt.BasicStroke usedStroke = symbolStroke;
                if (txtSelected && (printLabel || printNumber)) {
                    usedStroke = selectionStroke;
                }
                g.setStroke(usedStroke);
                g.setColor(charColor);
                if (printNumber) {
                    String numTxt = Integer.toString(stone_number);
                    int tlen = numTxt.length();
                    if (tlen > 0) {
                        // The move-number font is picked by magnitude: up to 9 uses index 0, 10 to
                        // 99 index 1, 100 to 199 index 2, and 200 or more index 3, so moveFnt must
                        // provide four fonts. Example: move 157 uses scaledMoveFnt[2].
                        FontInfo fnt = scaledMoveFnt[0];
                        if (printSymbol) {
                            fnt = scaledLabelFnt;
                        } else if (stone_number >= 10) {
                            fnt = scaledMoveFnt[1];
                            if (stone_number >= 100) {
                                fnt = scaledMoveFnt[2];
                                if (stone_number >= 200) {
                                    fnt = scaledMoveFnt[3];
                                }
                            }
                        }
                        mc.setFont(fnt);
                        // Numbers on black and white stones thicken by their own growBlack or
                        // growWhite amount, passed as the bold increment to printAligned.
                        if (stone_color == 1) {
                            printCentered(mc, x, y + offset, numTxt, growBlack);
                        } else {
                            printCentered(mc, x, y + offset, numTxt, growWhite);
                        }
                    }
                }
                if (printSymbol) { //draw vector symbols
                    // Symbol 6 becomes a cross (1) on an empty point and a triangle (3) on a
                    // stone.
                    if (markSymbol == 6) {
                        if (item.getStone() == null) {
                            markSymbol = 1;
                        } else {
                            markSymbol = 3;
                        }
                    }
                    double yo = y;
                    double e = 5;
                    double f = 4;
                    if (printLabel || printNumber) {
                        //make symbols smaller
                        e = 2.0 * e;
                        f = 2.0 * f;
                        int yadj = bdim / 3;
                        if (printLabel) {
                            yo = y + yadj;
                        } else {
                            yo = y - yadj;
                        }
                        SGFUtil.printLog("combined markings");
                    }
                    // Symbol sizes scale from bdim, the move size cut to an integer, through e and
                    // f. Example with bdim 30 and e 5: the cross reaches 6 from the centre. Case 2
                    // draws a circle of radius 30 / 4 = 7.5, and case 5 draws the same circle in
                    // red. The square of case 4 has half-side 6. Symbol numbers without a case
                    // draw nothing.
                    switch (markSymbol) {
                        case 1:
                            g.draw(new java.awt.geom.Line2D.Double(x - bdim / e, yo - bdim / e, x + bdim / e, yo + bdim / e));
                            g.draw(new java.awt.geom.Line2D.Double(x + bdim / e, yo - bdim / e, x - bdim / e, yo + bdim / e));
                            break;
                        case 2:
                        case 5:
                            if (markSymbol == 5) {
                                g.setColor(Color.red);
                            }
                            Ellipse2D elli = new Ellipse2D.Double();
                            elli.setFrameFromCenter(x, yo, x + bdim / f, yo + bdim / f);
                            g.draw(elli);
                            if (markSymbol == 5) {
                                g.setColor(charColor);
                            }
                            break;
                        case 3: {
                            // The triangle tip sits 1.2 reaches above the centre and its base one
                            // reach below. With bdim 30 that is 7.2 up and 6 down, with a base
                            // 14.4 wide.
                            GeneralPath line = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
                            line.moveTo((float) x, (float) (yo - bdim / e * 1.2));
                            line.lineTo((float) (x + bdim / e * 1.2), (float) (yo + bdim / e));
                            line.lineTo((float) (x - bdim / e * 1.2), (float) (yo + bdim / e));
                            line.closePath();
                            g.draw(line);
                            break;
                        }
                        case 4: {
                            Rectangle2D rect = new Rectangle2D.Float();
                            rect.setFrameFromCenter(x, yo, x + 0.8f * bdim / f, yo + 0.8f * bdim / f);
                            g.draw(rect);
                            break;
                        }
                        case 7: {
                            // The diamond has its four corners 1.2 reaches from the centre, 7.2
                            // with bdim 30.
                            GeneralPath line = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
                            line.moveTo((float) x, (float) (yo - bdim / e * 1.2));
                            line.lineTo((float) (x + bdim / e * 1.2), (float) (yo));
                            line.lineTo((float) (x), (float) (yo + bdim / e * 1.2));
                            line.lineTo((float) (x - bdim / e * 1.2), (float) (yo));
                            line.closePath();
                            g.draw(line);
                            break;
                        }
                        case 8:
                            // Case 8 is a plus with the cross's reach, case 9 a horizontal dash,
                            // and case 10 two shorter strokes half a reach above and below the
                            // centre, each starting one reach left of it.
                            g.draw(new java.awt.geom.Line2D.Double(x, yo - bdim / e, x, yo + bdim / e));
                            g.draw(new java.awt.geom.Line2D.Double(x + bdim / e, yo, x - bdim / e, yo));
                            break;
                        case 9:
                            g.draw(new java.awt.geom.Line2D.Double(x - bdim / e, yo, x + bdim / e, yo));
                            break;
                        case 10:
                            g.draw(new java.awt.geom.Line2D.Double(x - bdim / e, yo - bdim / e / 2.0, x + bdim / e / 2.0, yo - bdim / e / 2.0));
                            g.draw(new java.awt.geom.Line2D.Double(x - bdim / e, yo + bdim / e / 2.0, x + bdim / e / 2.0, yo + bdim / e / 2.0));
                            break;
                    }
                }
                // On a black stone on raster media the label is drawn twice at the same place.
                // This doubles the coverage of its anti-aliased edge pixels and makes the light
                // text heavier.
                if (printLabel) {
                    mc.setFont(scaledLabelFnt);
                    printCentered(mc, x, y - offset, labelStr, 0.0);
                    if (stone_color == 1 && isRaster()) {
                        printCentered(mc, x, y - offset, labelStr, 0.0);
                    }
                }
                // Only the stroke is restored; the colour stays as set for the text.
                g.setStroke(s);
            }
        }

        /**
         * Outlines the union of the area's cells, pushed addPixels outward. Each column boundary
         * is scanned downwards and each row boundary rightwards. A boundary is of type -1 where
         * the cell after it is selected and the one before is not, and +1 in the reverse case. A
         * maximal run of one type becomes one line. Empty areas draw nothing.
         */
        private void paintComplexSelection(Graphics2D g, BoardArea area, int addPixels) {
            int lw = addPixels;
            Set<BoardPosition> pnt = area.getPointSet();
            if (pnt.isEmpty()) {
                return;
            }
            synchronized (selCheck) {
                for (boolean[] sel1 : selCheck) {
                    Arrays.fill(sel1, false);
                }
                //check first x, then y
                int hx = 0;
                int hy = 0;
                Iterator<BoardPosition> iter;
                for (iter = pnt.iterator(); iter.hasNext();) {
                    BoardPosition pos = iter.next();
                    // Shifted by one so index 0 stays a false border; hx and hy end up one above
                    // the highest column and row.
                    int x = pos.getX() + 1;
                    int y = pos.getY() + 1;
                    selCheck[x][y] = true;
                    if (x > hx) {
                        hx = x;
                    }
                    if (y > hy) {
                        hy = y;
                    }
                }
                //scan x
                for (int cx = 1; cx < hx + 2; cx++) {
                    int lType = 0;
                    double lStart = 0;
                    for (int cy = 1; cy < hy + 2; cy++) {
                        int newType = 0;
                        // The cells compared are columns cx - 1 and cx of the same grid row, so
                        // the boundary lies on the left edge of board column cx - 1.
                        if (selCheck[cx - 1][cy] != selCheck[cx][cy]) {
                            newType = (selCheck[cx][cy] ? -1 : 1);
                        }
                        // Example: a single point (2, 3) sets selCheck[3][4]. At cx 3 a type -1
                        // run starts at cy 4 and ends at cy 5. That gives a line at transX(1.5) -
                        // 1 from transY(2.5) - 1 to transY(3.5) + 1: the cell's left edge moved
                        // out by one. cx 4 gives the matching right edge.
                        if (lType != 0 && newType != lType) {
                            //draw line
                            double x = transX(cx - 1 - 0.5f) + lw * lType;
                            double y = transY(cy - 1 - 0.5f);
                            // The end moves one step out when the outer cell in the next row is
                            // unselected and one step in when it is selected. Lines therefore meet
                            // the perpendicular lines at the shifted corners instead of crossing
                            // or missing them.
                            if (selCheck[cx - (lType > 0 ? 0 : 1)][cy]) {
                                y -= lw;
                            } else {
                                y += lw;
                            }
                            g.draw(new java.awt.geom.Line2D.Double(x, lStart, x, y));
                            lType = 0;
                        }
                        // A run starts at the top edge of grid row cy, adjusted the same way from
                        // the outer cell in the row above.
                        if (lType == 0 && newType != 0) {
                            lStart = transY(cy - 1 - 0.5f);
                            if (selCheck[cx - (newType > 0 ? 0 : 1)][cy - 1]) {
                                lStart += lw;
                            } else {
                                lStart -= lw;
                            }
                        }
                        lType = newType;
                    }
                }
                //scan y
                for (int cy = 1; cy < hy + 2; cy++) {
                    // Row boundaries are scanned the same way with the axes swapped.
                    int lType = 0;
                    double lStart = 0;
                    for (int cx = 1; cx < hx + 2; cx++) {
                        int newType = 0;
                        if (selCheck[cx][cy - 1] != selCheck[cx][cy]) {
                            newType = (selCheck[cx][cy] ? -1 : 1);
                        }
                        if (lType != 0 && newType != lType) {
                            //draw line
                            double y = transY(cy - 1 - 0.5f) + lw * lType;
                            double x = transX(cx - 1 - 0.5f);
                            if (selCheck[cx][cy - (lType > 0 ? 0 : 1)]) {
                                x -= lw;
                            } else {
                                x += lw;
                            }
                            g.draw(new java.awt.geom.Line2D.Double(lStart, y, x, y));
                            lType = 0;
                        }
                        if (lType == 0 && newType != 0) {
                            lStart = transX(cx - 1 - 0.5f);
                            if (selCheck[cx - 1][cy - (newType > 0 ? 0 : 1)]) {
                                lStart += lw;
                            } else {
                                lStart -= lw;
                            }
                        }
                        lType = newType;
                    }
                }
            }
        }
    }

    /**
     * Exception area
     */
    class ExceptionPaintArea extends PaintArea {
        /**
         * Exception area: lists exception views in lines no wider than the area, optionally
         * merging similar views. Setting the width recomputes the height, so setMoveSize must have
         * scaled the font first. Drawing rebuilds the same wrapping for the current width.
         */
        protected FontInfo exceptionFnt;
        protected FontInfo scaledExceptionFnt;
        /**
         * The top and bottom margins and the extra line spacing are multiples of a line's height.
         * lineAlignment is the fraction of spare width put before each line.
         */
        private double topMargin;
        private double bottomMargin;
        private double lineSpacing;
        private double lineAlignment;

        public ExceptionPaintArea() {
            super("AREA_EXCEPTION");
        }

        @Override
        public void updateTypography(Typography typography) {
            TypoExceptionSettings set = typography.getExceptionAreaSettings();
            topMargin = set.getTopMargin();
            bottomMargin = set.getBottomMargin();
            lineSpacing = set.getExtraLineSpacing();
            exceptionFnt = set.getExceptionFont();
            lineAlignment = set.getLineAlignment();
        }

        @Override
        public void setMoveSize(MediaContext mc, double x, double y) {
            // The exception font height is EXCEPTION_SIZE times the move size, 27 for move size
            // 30.
            scaledExceptionFnt = exceptionFnt.derive(EXCEPTION_SIZE * x);
        }

        /**
         * When exceptions are hidden the height becomes 0, which also keeps paintBoard from
         * drawing the area.
         */
        @Override
        public void setWidth(MediaContext mc, double width) {
            super.setWidth(mc, width);
            if (isShowExceptions()) {
                setHeight(mc, getExceptionHeight(mc, width));
            } else {
                setHeight(mc, 0.0);
            }
        }

        /**
         * A line is as tall as its tallest view; an empty line is 0.
         */
        private double getExceptionLineHeight(ArrayList<ExceptionView> line) {
            double height = 0;
            for (int cl = 0; cl < line.size(); cl++) {
                ExceptionView view = line.get(cl);
                height = Math.max(height, view.getHeight());
            }
            return height;
        }

        /**
         * Returns null when the two views cannot be merged. A merged view has its graphics built
         * with the scaled exception font, so its width is known before it is compared with the
         * free space.
         */
        private ExceptionView merge(MediaContext mc, ExceptionView first, ExceptionView second,
                boolean allowKo) {
            ExceptionView view = first.merge(mc.getBoardMetrics(), second, allowKo);
            if (view == null) {
                return null;
            }
            view.buildGraphics(BoardMetrics.this, mc.getFontRenderContext(), scaledExceptionFnt.getFont());
            return view;
        }

        /**
         * Wraps the exception views into lines no wider than width, merging views by the combine
         * style from the user's board options. Style 1 tries only the last view of the current
         * line. Style 2 tries the current line's views from right to left and stops at the first
         * match. Style 3 pulls later views forward into the current one. Each view is placed once,
         * tracked in processed, and the last view of the last line is flagged and rebuilt.
         */
        private ArrayList<ArrayList<ExceptionView>> getWrappedExceptionView(
                MediaContext mc, double width) {
            ArrayList<ExceptionView> list = getExceptionView();
            ArrayList<ArrayList<ExceptionView>> wrapped = new ArrayList<ArrayList<ExceptionView>>();
            ArrayList<ExceptionView> line = null;
            HashSet<ExceptionView> processed = new HashSet<ExceptionView>();
            // The combine style and ko flag are read from the global user settings on every call,
            // not from this metrics' boardOptions field.
            BoardOptions bOpt = UserSettings.getSettings().getBoardOptions();
            int combStyle = bOpt.getCombineExceptionsStyle();
            boolean combineKo = bOpt.isCombineKo();
            double used = 0;
            for (int ct = 0; ct < list.size(); ct++) {
                ExceptionView view = list.get(ct);
                if (processed.contains(view)) {
                    continue;
                }
                if ((combStyle == 1 || combStyle == 2) && line != null) {
                    //try combine current view with the previous ones
                    for (int cc = line.size() - 1; cc >= 0; cc--) {
                        // Example: with width 300 and 250 used, a line view 40 wide and a merged
                        // view 80 wide grow the line by 40, which is below the 50 free, so the
                        // merge replaces the line view. A match that does not fit ends the search,
                        // and the view is then placed on its own.
                        ExceptionView mview = line.get(cc);
                        ExceptionView combined = merge(mc, mview, view, combineKo);
                        if (combined != null) {
                            //good, similar move found
                            if (width - used > combined.getWidth() - mview.getWidth()) {
                                //new width can be used
                                view = combined;
                                // The merged view is marked processed, so the check below does not
                                // add it a second time.
                                processed.add(view);
                                line.set(cc, view);
                                used += view.getWidth() - mview.getWidth();
                            }
                            break;
                        }
                        if (combStyle == 1) {
                            //combine only with left view
                            break;
                        }
                    }
                }
                if (processed.contains(view)) {
                    //if combined, this view is already done
                    continue;
                }
                processed.add(view);
                view.buildGraphics(BoardMetrics.this, mc.getFontRenderContext(), scaledExceptionFnt.getFont());
                // A new line starts when the view would reach the width, but only if the line
                // already holds something. A view wider than the whole area therefore still gets a
                // line of its own.
                if (line != null && used > 0 && used + view.getWidth() >= width) {
                    //start new line
                    wrapped.add(line);
                    line = null;
                    used = 0;
                }
                if (line == null) {
                    line = new ArrayList<ExceptionView>();
                }
                //combine also with many views?
                if (combStyle == 3) {
                    // Style 3 keeps merging later unprocessed views while the merged view fits in
                    // the free width. Views that cannot merge are skipped, and the first match
                    // that does not fit stops the scan. Merged views are marked so the outer loop
                    // skips them.
                    for (int cc = ct + 1; cc < list.size(); cc++) {
                        ExceptionView nview = list.get(cc);
                        if (processed.contains(nview)) {
                            //done already
                            continue;
                        }
                        ExceptionView combined = merge(mc, view, nview, combineKo);
                        if (combined != null) {
                            //good, similar move found
                            if (width - used > combined.getWidth()) {
                                //new width can be used
                                view = combined;
                                processed.add(nview);
                            } else {
                                break;
                            }
                        }
                    }
                }
                line.add(view);
                used += view.getWidth();
            }
            if (line != null) {
                wrapped.add(line);
            }
            // An empty list yields no lines, and no view is flagged.
            if (wrapped.size() > 0) {
                ArrayList<ExceptionView> lastLine = wrapped.get(wrapped.size() - 1);
                ExceptionView last = lastLine.get(lastLine.size() - 1);
                last.setLast(true);
                last.buildGraphics(BoardMetrics.this, mc.getFontRenderContext(), scaledExceptionFnt.getFont());
            }
            return wrapped;
        }

        private double getExceptionHeight(MediaContext mc, double width) {
            ArrayList<ArrayList<ExceptionView>> wrapped = getWrappedExceptionView(mc, width);
            double height = 0;
            double y = 0;
            for (int ct = 0; ct < wrapped.size(); ct++) {
                height = getExceptionLineHeight(wrapped.get(ct));
                if (ct == 0) {
                    y += topMargin * height;
                }
                y += height;
                if (ct < wrapped.size() - 1) {
                    y += lineSpacing * height;
                }
            }
            y += bottomMargin * height;
            return y;
        }

        private double getExceptionLineWidth(ArrayList<ExceptionView> line) {
            double lineWidth = 0;
            for (int cl = 0; cl < line.size(); cl++) {
                ExceptionView view = line.get(cl);
                lineWidth += view.getWidth();
            }
            return lineWidth;
        }

        /**
         * Drawing repeats the wrapping for the current width, so it matches what setWidth measured
         * as long as the width and font are unchanged.
         */
        @Override
        protected void drawContent(MediaContext mc, BoardExtra ext) {
            double width = getWidth();
            ArrayList<ArrayList<ExceptionView>> wrapped = getWrappedExceptionView(mc, width);
            double height = 0;
            double x = 0;
            double y = 0;
            for (int ct = 0; ct < wrapped.size(); ct++) {
                ArrayList<ExceptionView> line = wrapped.get(ct);
                height = getExceptionLineHeight(line);
                x = lineAlignment * (width - getExceptionLineWidth(line));
                if (ct == 0) {
                    y += topMargin * height;
                }
                for (int cl = 0; cl < line.size(); cl++) {
                    mc.setFont(scaledExceptionFnt);
                    ExceptionView view = line.get(cl);
                    view.paint(mc, null, BoardMetrics.this, x, y, null, scaledExceptionFnt);
                    x += view.getWidth();
                }
                y += height;
                if (ct < wrapped.size() - 1) {
                    y += lineSpacing * height;
                }
            }
        }
    }

    /**
     * Delegates to the diagram's exception list on each call.
     */
    public ArrayList<ExceptionView> getExceptionView() {
        return ExceptionView.getExceptionView(diagram);
    }

    /**
     * Returns the map itself, not a copy; iteration follows registration order.
     */
    public LinkedHashMap<String, PaintArea> getAreas() {
        return areas;
    }

    /**
     * Area printing diagram title.
     */
    class TitlePaintArea extends PaintArea {
        /**
         * The title text is merged from the diagram and its move range. The margins and line
         * spacing are handed to WrappedText, and lineAlignment places the wrapped lines.
         */
        protected FontInfo captionFnt;
        protected FontInfo scaledCaptionFnt;
        private double topMargin;
        private double bottomMargin;
        private double lineSpacing;
        private double lineAlignment;

        public TitlePaintArea() {
            super("AREA_TITLE");
        }

        @Override
        public void updateTypography(Typography typography) {
            TypoTitleSettings set = typography.getTitleAreaSettings();
            topMargin = set.getTopMargin();
            bottomMargin = set.getBottomMargin();
            lineSpacing = set.getExtraLineSpacing();
            captionFnt = set.getCaptionFont();
            lineAlignment = set.getLineAlignment();
        }

        @Override
        public void setMoveSize(MediaContext mc, double x, double y) {
            scaledCaptionFnt = captionFnt.derive(CAPTION_SIZE * x);
        }
        /**
         * Returns null when there is no diagram or the merged title is empty, which gives the area
         * a height of 0.
         */
        protected WrappedText getWrappedTitle(MediaContext mc, double width) {
            if (diagram == null) {
                return null;
            }
            String title = SgfTextUtil.mergeDiagramRangeTitle(diagram);
            if (title == null || title.length() == 0) {
                return null;
            }
            WrappedText wt = new WrappedText(mc.getFontRenderContext(),
                    title, scaledCaptionFnt.getFont(), width);
            wt.setLineSpacing(topMargin, lineSpacing, bottomMargin);
            return wt;
        }

        protected double getTitleHeight(MediaContext mc) {
            WrappedText lines = getWrappedTitle(mc, getWidth());
            if (lines == null) {
                return 0;
            }
            return lines.getHeight();
        }

        /**
         * Hidden titles get height 0, which also stops paintBoard from drawing the area.
         */
        @Override
        public void setWidth(MediaContext mc, double width) {
            super.setWidth(mc, width);
            if (isShowTitle()) {
                setHeight(mc, getTitleHeight(mc));
            } else {
                setHeight(mc, 0.0);
            }
        }

        @Override
        protected void drawContent(MediaContext mc, BoardExtra ext) {
            WrappedText lines = getWrappedTitle(mc, getWidth());
            if (lines == null) {
                return;
            }
            mc.setFont(scaledCaptionFnt);
            // The anchor x is the alignment fraction of the width, and the same fraction is passed
            // as the alignment. So 0 starts lines at the left edge, 0.5 centres them and 1 ends
            // them at the right edge.
            mc.printWrapped(lines, lineAlignment * getWidth(), 0.0, lineAlignment);
        }
    }

    /**
     * Area printing x coordinate.
     */
    class CoordXArea extends PaintArea {

        /**
         * heightMult is in move sizes. In layoutAreas this area shares the board area's x origin,
         * so the board's transX values place its labels directly.
         */
        protected double heightMult;
        protected FontInfo fnt;
        protected FontInfo scaledFnt;

        CoordXArea() {
            super("AREA_XCOORD");
        }

        @Override
        public void updateTypography(Typography typography) {
            TypoCoordSettings set = typography.getXCoordAreaSettings();
            heightMult = set.getHeightMult();
            fnt = set.getFont();
        }

        @Override
        public void setMoveSize(MediaContext mc, double x, double y) {
            // The height is 0 when coordinates are hidden. Otherwise heightMult 0.6 and move size
            // 30 give 18 on raster media.
            setHeight(mc, quantize(getHeightMult() * y));
            // Coordinate fonts are COORDINATE_SIZE times the move size, 13.5 for move size 30.
            scaledFnt = fnt.derive(COORDINATE_SIZE * x);
        }

        public double getHeightMult() {
            if (isShowCoordinates()) {
                return heightMult;
            }
            return 0;
        }

        @Override
        protected void drawContent(MediaContext mc, BoardExtra ext) {
            Graphics2D g = mc.getGraphics2D();
            mc.setFont(scaledFnt);
            g.setColor(Color.black);
            int sx = diagram.getXSize();
            int lx = 0;
            int hx = sx;
            // With the print area applied, only its columns get labels, from the low to the high
            // column inclusive; otherwise every column is labelled.
            if (diagram.isPrintAreaApplied()) {
                BoardArea parea = diagram.getPrintBounds();
                if (parea != null) {
                    lx = parea.getLowX();
                    hx = parea.getHighX() + 1;
                }
            }
            for (int cx = lx; cx < hx; cx++) {
                double posx = boardPaintArea.transX(cx);
                String str = getXCoord2Text(sx, cx);
                // Each label is centred on its column and printed with vertical alignment -1 at
                // 0.7 of the area's height.
                mc.printAligned(posx, 0.7 * getHeight(), 0.5, -1, str, 0.0);
            }
        }
    }

    /**
     * Area printing y coordinate.
     */
    class CoordYArea extends PaintArea {

        /**
         * widthMult is in move sizes. The area shares the board area's y origin, so the board's
         * transY values place its labels.
         */
        protected double widthMult;
        protected FontInfo fnt;
        protected FontInfo scaledFnt;

        CoordYArea() {
            super("AREA_YCOORD");
        }

        @Override
        public void updateTypography(Typography typography) {
            TypoCoordSettings set = typography.getYCoordAreaSettings();
            widthMult = set.getWidthMult();
            fnt = set.getFont();
        }

        @Override
        public void setMoveSize(MediaContext mc, double x, double y) {
            setWidth(mc, quantize(getWidthMult() * x));
            scaledFnt = fnt.derive(COORDINATE_SIZE * x);
        }

        public double getWidthMult() {
            if (isShowCoordinates()) {
                return widthMult;
            }
            return 0;
        }

        @Override
        protected void drawContent(MediaContext mc, BoardExtra ext) {
            Graphics2D g = mc.getGraphics2D();
            mc.setFont(scaledFnt);
            g.setColor(Color.black);
            int sy = diagram.getYSize();
            int ly = 0;
            int hy = sy;
            if (diagram.isPrintAreaApplied()) {
                BoardArea parea = diagram.getPrintBounds();
                if (parea != null) {
                    ly = parea.getLowY();
                    hy = parea.getHighY() + 1;
                }
            }
            // Labels are right-aligned at 85 percent of the width, leaving a gap before the board.
            double xPos = 0.85 * getWidth();
            for (int cy = ly; cy < hy; cy++) {
                double pos = boardPaintArea.transY(cy);
                String str = getYCoord2Text(sy, cy);
                // With Japanese coordinates, labels of rows from index 10 upward whose row number
                // is not a multiple of ten are split before the last character. The front part is
                // printed two units higher with vertical alignment 1, and the last character at
                // the row centre with alignment 0.
                if (useJapaneseCoord && cy > 9 && (cy + 1) % 10 != 0) {
                    mc.printAligned(xPos, pos - 2, 1, 1, str.substring(0, str.length() - 1), 0.0);
                    mc.printAligned(xPos, pos, 1, 0, str.substring(str.length() - 1), 0.0);
                } else {
                    mc.printAligned(xPos, pos, 1, 0.5, str, 0.0);
                }
            }
        }
    }

    /**
     * Accept user settings
     */
    public BoardMetrics() {
        // The constructor reads board options from the global user settings; setBoardOptions can
        // replace them later.
        boardOptions = UserSettings.getSettings().getBoardOptions();

        //register areas
        addArea(boardPaintArea);
        // Registration order, with the board area first, fixes the order used by updateSettings,
        // by the setMoveSize pass in layoutAreas and by findHit. findHit therefore prefers the
        // board where areas overlap.
        addArea(exceptionArea);
        addArea(titleArea);
        addArea(coordXArea);
        addArea(coordYArea);
        addArea(diagramPaintArea);

        //build layout
        areaYIndex.add(new PaintArea[][]{
                    new PaintArea[]{boardPaintArea, coordYArea},
                    new PaintArea[]{coordXArea}
                });
        // areaYIndex holds the vertical groups that the typography's layout order picks from.
        // Index 0 is the board with the y coordinates followed by the x coordinate row, index 1
        // the title, and index 2 the exceptions.
        areaYIndex.add(new PaintArea[][]{new PaintArea[]{titleArea}});
        areaYIndex.add(new PaintArea[][]{new PaintArea[]{exceptionArea}});

        // Runs last because setTypography calls updateSettings, which visits every registered
        // area.
        setTypography(TypographyCollection.getDefault());
    }

    /**
     * Areas are keyed by id, so a second area with the same id would replace the first.
     */
    private void addArea(PaintArea area) {
        areas.put(area.getId(), area);
    }

    /**
     * Update all styles settings
     */
    @Override
    void updateSettings() {
        // Passes the current typography to every area so each reloads its fonts, margins and
        // multipliers.
        super.updateSettings();
        for (Iterator<PaintArea> iter = areas.values().iterator(); iter.hasNext();) {
            PaintArea area = iter.next();
            area.updateTypography(typography);
        }
    }

    public Typography getTypography() {
        return typography;
    }

    public final void setTypography(Typography typo) {
        // Setting the same instance does nothing. Otherwise the listener moves from the old
        // typography to the new one before the areas reload and listeners are notified.
        if (typo == typography) {
            return;
        }
        if (typography != null) {
            typography.removeSettingChangeListener(settingListener);
        }
        typography = typo;
        typography.addSettingChangeListener(settingListener);
        updateSettings();
        fireSettingChange();
    }

    /**
     * The limits are read by updateDerived; a value of 0 or less turns a limit off.
     */
    public double getLimitXSize() {
        return limitXSize;
    }

    public void setLimitXSize(double limitX) {
        this.limitXSize = limitX;
    }

    public double getLimitYSize() {
        return limitYSize;
    }

    public void setLimitYSize(double limitY) {
        this.limitYSize = limitY;
    }

    /**
     * Returns the diagram's current elements, or null without a diagram; in that case every show
     * check below answers false.
     */
    protected DiagramElements getElements() {
        if (diagram == null) {
            return null;
        }
        return getDiagram().getCurrentElem();
    }

    public boolean isShowExceptions() {
        DiagramElements e = getElements();
        if (e == null) {
            return false;
        }
        // A plain board hides exceptions and title but still shows coordinates when the elements
        // ask for them.
        return !plainBoard && e.isExceptions();
    }

    public boolean isShowCoordinates() {
        DiagramElements e = getElements();
        if (e == null) {
            return false;
        }
        return e.isCoordinates();
    }

    public boolean isShowTitle() {
        DiagramElements e = getElements();
        if (e == null) {
            return false;
        }
        // The title area is shown either for a title or for an added move range.
        return !plainBoard && (e.isTitle() || e.isAddMoveRange());
    }

    public BoardOptions getBoardOptions() {
        return boardOptions;
    }

    /**
     * Also refreshes the coordinate flags derived from the options.
     */
    public void setBoardOptions(BoardOptions boardOptions) {
        this.boardOptions = boardOptions;
        updateBoardOptions();
    }

    /**
     * These three text helpers format coordinates in the Japanese style when the board options ask
     * for it.
     */
    public String getXCoord2Text(int sx, int pos) {
        return SgfTextUtil.getXCoord2Text(useJapaneseCoord, sx, pos);
    }

    public String getYCoord2Text(int sy, int pos) {
        return SgfTextUtil.getYCoord2Text(useJapaneseCoord, sy, pos);
    }

    public String getLocationText(GameConf g, BoardPosition pos) {
        return SgfTextUtil.getLocationText(g, pos, useJapaneseCoord);
    }

    /**
     * Paints one area at its location.
     */
    private void paintArea(final MediaContext mc, Graphics2D g,
            final AffineTransform trans, PaintArea area, final BoardExtra ext) {
        // Draws the area in its own coordinates, then resets the graphics to the transform saved
        // by paintBoard instead of undoing the translation.
        g.translate(area.getX(), area.getY());
        area.draw(mc, ext);
        g.setTransform(trans);
    }

    /**
     * Single board rendering.
     */
    public void paintBoard(final MediaContext mc, BoardExtra extra) {
        // A null extra is replaced by an empty one, so the areas never have to check it.
        if (extra == null) {
            extra = new BoardExtra();
        }
        Graphics2D g = mc.getGraphics2D();
        //checks
        int sx = diagram.getXSize();
        int sy = diagram.getYSize();
        BoardItem[][] board = diagram.getBoard();
        if (board.length != sx && board[0].length != sy) {
            return;
        }
        // Stroke and transform are saved once and restored at the end, since the areas change
        // both.
        java.awt.Stroke origS = g.getStroke();
        AffineTransform trans = g.getTransform();
        //board area
        paintArea(mc, g, trans, boardPaintArea, extra);
        // Coordinates, title and exceptions are drawn after the board in phase 64. Title and
        // exceptions need both their show flag and a non-zero height from layout.
        mc.setPaintPhase(64);
        g.setColor(Color.black);
        //other areas
        if (isShowCoordinates()) {
            paintArea(mc, g, trans, coordXArea, extra);
            paintArea(mc, g, trans, coordYArea, extra);
        }
        if (isShowTitle() && titleArea.getHeight() > 0) {
            paintArea(mc, g, trans, titleArea, extra);
        }
        if (isShowExceptions() && exceptionArea.getHeight() > 0) {
            paintArea(mc, g, trans, exceptionArea, extra);
        }
        g.setStroke(origS);
        //restore transform
        g.setTransform(trans);
    }

    /**
     * These wrappers pass through to the board area; being protected, they can be overridden to
     * change selection rings and text.
     */
    protected void paintMoveSelection(MediaContext mc, double x, double y) {
        boardPaintArea.paintMoveSelection(mc, x, y);
    }

    protected void paintText(BoardItem item, int numOffset, MediaContext mc, double x, double y, Set<BoardObject> selected, int ignore) {
        boardPaintArea.paintText(item, numOffset, mc, x, y, selected, ignore);
    }

    /**
     * Paints move body at known x,y position.
     */
    protected void paintBoardBody(BoardItem item, int numOffset, MediaContext mc, double x, double y) {
        // Draws only the stone body; paintNumber false skips every text.
        paintMove(item, false, numOffset, null, mc, x, y);
    }

    /**
     * Show move text and selection
     * @param selected item(s) to show as selection
     */
    protected void paintBoardText(BoardItem item, int numOffset, Set<BoardObject> selected, MediaContext mc, double x, double y) {
        // Full text pass with no ignore bits, used by the board area's second loop.
        paintText(item, numOffset, mc, x, y, selected, 0);
    }

    /**
     * Paints item body and text at board.
     */
    public void paintItem(BoardItem item, int numOffset, Set<BoardObject> selected, MediaContext mc, double x, double y) {
        // Draws the body and then all text for one item at the given position.
        boardPaintArea.paintBody(item, numOffset, mc, x, y);
        paintText(item, numOffset, mc, x, y, selected, 0);
    }

    public void paintMove(BoardItem item, boolean paintNumber, int numOffset, Set<BoardObject> selected, MediaContext mc, double x, double y) {
        // With paintNumber set, the move number is added while labels, symbols and territory are
        // suppressed by IGNORE_OTHER.
        boardPaintArea.paintBody(item, numOffset, mc, x, y);
        if (paintNumber) {
            paintText(item, numOffset, mc, x, y, selected, IGNORE_OTHER);
        }
    }

    /**
     * Determines if metric's cached data needs to be updated
     */
    protected boolean updateNeeded(Diagram d) {
        // The cached layout is stale when the board size differs from bx and by, or when the
        // elements differ from the copy taken by updateDerived. A metrics that never ran
        // updateDerived always needs an update.
        if (d.getXSize() != this.bx || d.getYSize() != this.by) {
            return true;
        }
        return cachedElements == null || !cachedElements.equals(d.getElements());
    }

    protected void updateBoardOptions() {
        // Both flags follow the Japanese coordinate option, so Japanese coordinates also move the
        // x coordinate row above the board in layoutAreas.
        coordinateOnTop = boardOptions.isCoordinateJapanese();
        useJapaneseCoord = boardOptions.isCoordinateJapanese();
    }

    private void updateDiagramUsedArea() {
        // Without a print area, or in interactive mode, the whole board is used. Otherwise the
        // offsets are the low corner and the spans are inclusive: print bounds x 3..9 give
        // boardOffsetX 3 and bx 7.
        boardOffsetX = 0;
        boardOffsetY = 0;
        bx = diagram.getXSize();
        by = diagram.getYSize();
        if (diagram.isPrintAreaApplied() && !isInteractive()) {
            //use diagram's print area
            BoardArea printBounds = diagram.getPrintBounds();
            if (printBounds != null) {
                boardOffsetX = printBounds.getLowX();
                bx = printBounds.getHighX() - printBounds.getLowX() + 1;
                boardOffsetY = printBounds.getLowY();
                by = printBounds.getHighY() - printBounds.getLowY() + 1;
            }
        }
    }

    /**
     * Quantizes value down for raster media.
     */
    double quantize(double val) {
        // Floors on raster media so sizes land on whole pixels; vector media keep the exact value.
        return isRaster() ? Math.floor(val) : val;
    }

    /**
     * Quantizes value up for raster media.
     */
    double quantizeUp(double val) {
        return isRaster() ? Math.ceil(val) : val;
    }

    /**
     * Scales margins by move size and quantizes them.
     */
    Margins ScaleQuantize(Margins m) {
        // Vertical margins scale with the move height and horizontal ones with the move width; the
        // values are passed in the order top, bottom, left, right.
        return new Margins(quantize(getMoveYSize() * m.top),
                quantize(getMoveYSize() * m.bottom),
                quantize(getMoveXSize() * m.left),
                quantize(getMoveXSize() * m.right));
    }

    /**
     * Recalculates diagram area.
     */
    public void setDiagramSize(boolean fit, Dimension fitSize, double xLimit, double yLimit, boolean useMargins) {
        // All extra space is counted in move sizes: twice the board margin, the y coordinate
        // width, the board's own margins and, with useMargins, the diagram margins.
        double marginc = boardPaintArea.confMargin(false, isBWDiagram());
        //space needed for coordinates, board margins and diagram margins
        Margins boardMarg = boardPaintArea.getMarginMult();
        double marginsX = 2 * marginc + coordYArea.getWidthMult()
                + boardMarg.left + boardMarg.right;
        double marginsY = 2 * marginc + coordXArea.getHeightMult()
                + boardMarg.top + boardMarg.bottom;
        if (useMargins) {
            Margins diaMarg = diagramPaintArea.getMarginMult();
            marginsX += diaMarg.left + diaMarg.right;
            marginsY += diaMarg.top + diaMarg.bottom;
        }
        double xmax, ymax; //largest dimension fitting to allocated area
        if (fit) {
            // Fitting divides the available size by the cell count plus the extra space. Example:
            // width 600, bx 19 and marginsX 1.0 give floor(600 / 20) = 30 on raster media. Without
            // fitting, the grid size of the metrics is used instead.
            xmax = quantize((fitSize.getWidth() / (bx + marginsX)));
            ymax = quantize((fitSize.getHeight() / (by + marginsY)));
        } else {
            xmax = getGridSize();
            ymax = getGridSize();
        }
        // An exceeded limit replaces the size on both axes with limit / (cells + extra space).
        if (xLimit > 0 && xmax * bx + marginsX > xLimit) {
            xmax = xLimit / (bx + marginsX);
            ymax = xmax;
        }
        if (yLimit > 0 && ymax * by + marginsY > yLimit) {
            ymax = yLimit / (by + marginsY);
            xmax = ymax;
        }
        // Cells stay square: the smaller of the two candidate sizes is used for both axes.
        double scale = Math.min(xmax, ymax);
        setMoveXSize(scale);
        setMoveYSize(scale);
    }

    /**
     * Calculates positions of the areas
     */
    private void layoutAreas(MediaContext mc, boolean single) {
        // Order matters here. The margin must be chosen before setMoveSize, every area must be
        // sized before widths and heights are summed, and the title and exception widths must be
        // set before their heights are read.
        boardPaintArea.confMargin(single, isBWDiagram());
        for (Iterator<PaintArea> iter = areas.values().iterator(); iter.hasNext();) {
            iter.next().setMoveSize(mc, getMoveXSize(), getMoveYSize());
        }
        boolean useMargin = getStyle().isUseMargins();
        double xPos = 0;
        double yPos = 0;
        // A single move collapses everything to one cell: title, exceptions and coordinates get
        // zero size and the total is one move.
        if (single) {
            //header, area don't show
            titleArea.setHeight(mc, 0);
            exceptionArea.setHeight(mc, 0);
            coordXArea.setHeight(mc, 0);
            coordYArea.setWidth(mc, 0);
            totalX = getMoveXSize();
            totalY = getMoveYSize();
        } else {
            //normal multi move diagram
            totalX = boardPaintArea.getWidth() + coordYArea.getWidth();
            // Title and exceptions wrap to the width of the board plus the y coordinates, which
            // sets their heights.
            exceptionArea.setWidth(mc, totalX);
            titleArea.setWidth(mc, totalX);
            totalY = boardPaintArea.getHeight() + coordXArea.getHeight()
                    + titleArea.getHeight() + exceptionArea.getHeight();
            // Diagram margins shift the start positions and enlarge the totals.
            if (useMargin) {
                xPos = diagramPaintArea.getMargin().left;
                yPos = diagramPaintArea.getMargin().top;
                totalX += xPos + diagramPaintArea.getMargin().right;
                totalY += yPos + diagramPaintArea.getMargin().bottom;
            }
        }
        diagramPaintArea.setWidth(mc, totalX);
        diagramPaintArea.setHeight(mc, totalY);
        // The coordinate strips run along the board's full side.
        coordXArea.setWidth(mc, boardPaintArea.getWidth());
        coordYArea.setHeight(mc, boardPaintArea.getHeight());

        //create areaX table.
        areaXStack = new ArrayList<PaintArea[]>();
        // Two x columns: the y coordinates, exceptions and title at the left start, then the board
        // and x coordinates after the y coordinate width. Each column advances x by its first
        // area's width.
        areaXStack.add(new PaintArea[]{coordYArea, exceptionArea, titleArea});
        areaXStack.add(new PaintArea[]{boardPaintArea, coordXArea});
        for (int ct = 0; ct < areaXStack.size(); ct++) {
            PaintArea curr[] = areaXStack.get(ct);
            for (int ca = 0; ca < curr.length; ca++) {
                curr[ca].setX(xPos);
            }
            xPos += curr[0].getWidth();
        }

        //create areaY table.
        TypoDiagramSettings dSet = typography.getDiagramSettings();
        // The typography's layout order lists three indexes into areaYIndex from top to bottom,
        // and each row advances y by its first area's height. Example: order 1, 0, 2 with title
        // 40, board 599 and x coordinates 15 puts the title at 0, board and y coordinates at 40, x
        // coordinates at 639 and exceptions at 654. With coordinateOnTop the board group is
        // reversed, so the x coordinates come first.
        List<Integer> order = dSet.getLayoutOrder();
        areaYStack = new ArrayList<PaintArea[]>();
        for (int ct = 0; ct < 3; ct++) {
            int ord = order.get(ct);
            PaintArea areaRows[][] = areaYIndex.get(ord);
            if (ord == 0 && coordinateOnTop) {
                for (int ca = areaRows.length - 1; ca >= 0; ca--) {
                    areaYStack.add(areaRows[ca]);
                }
            } else {
                areaYStack.addAll(Arrays.asList(areaRows));
            }
        }
        for (int ct = 0; ct < areaYStack.size(); ct++) {
            PaintArea curr[] = areaYStack.get(ct);
            for (int ca = 0; ca < curr.length; ca++) {
                curr[ca].setY(yPos);
            }
            yPos += curr[0].getHeight();
        }
        // When fitting, the print size is the input and stays unchanged; otherwise it becomes the
        // computed totals, truncated to integers.
        if (!fitToArea) {
            setPrintSize(new Dimension((int) totalX, (int) totalY));
        }
    }

    /**
     * Full update for a multi-move diagram.
     */
    public void updateDerived(MediaContext mc) {
        updateDerived(mc, false);
    }

    /**
     * Derivates data from used variables.
     * @param single true, if no calculation for coordinates, title etc. should be done.
     */
    public void updateDerived(MediaContext mc, boolean single) {
        assert mc != null;
        // Must run before painting, and a diagram must be set because the elements are cloned from
        // it. It records single-move mode, the raster and compression flags and an element
        // snapshot for updateNeeded. It then computes the used board span, the move size and the
        // layout, in that order.
        singleMove = single;
        MediaConfiguration mConf = mc.getConfiguration();
        raster = mConf.isRaster();
        useFontCompression = mConf.isCompressFont();
        cachedElements = (DiagramElements) getElements().clone();
        if (diagram != null) {
            this.bx = diagram.getXSize();
            this.by = diagram.getYSize();
        } else {
            this.bx = 9;
            this.by = 9;
        }
        updateBoardOptions();
        updateDiagramUsedArea();
        // When fitToArea is set, the current print size is the target to fit.
        setDiagramSize(fitToArea, getPrintSize(), getLimitXSize(), getLimitYSize(),
                getStyle().isUseMargins());
        //align areas etc
        layoutAreas(mc, single);
    }

    public void updateDiagram(MediaContext mc) {
        // Keeps the current move size and only recomputes the board span and the area positions;
        // it is valid only when not fitting to an area.
        assert !fitToArea;
        //fixed move size, just align areas etc
        updateDiagramUsedArea();
        layoutAreas(mc, false);
    }

    /**
     * If true, position is hoshi point.
     */
    public boolean isHandicapPoint(int x, int y) {
        // Hoshi rule 2 turns hoshi off, rule 1 allows them only on square 9, 13 and 19 boards, and
        // any other value allows them on every board. Coordinates are first folded into the lower
        // half, so only the centre and the corner line need checking.
        if (diagram == null) {
            return false;
        }
        int hRule = 0;
        if (boardOptions != null) {
            hRule = boardOptions.getHoshiRule();
        }
        if (hRule == 2) {
            return false;
        } else {
            int sx = diagram.getXSize();
            int sy = diagram.getYSize();
            if (hRule == 1) {
                if (sx != sy) {
                    return false;
                }
                if (sx != 9 && sx != 13 && sx != 19) {
                    return false;
                }
            }
            if (x > sx / 2) {
                x = sx - x - 1;
            }
            if (y > sy / 2) {
                y = sy - y - 1;
            }
            // Corner line index: 3 (the fourth line) from 13 up, 2 for sizes 9 to 12, the
            // configured line minus one when either side is exactly 13, and -1 below 9, so that
            // only the centre can match there.
            int cornerPos = 3; // default for boards of 13x13 and larger
            if (sx >= 9 && sy >= 9) {
                if (sx >= 13 && sy >= 13) {
                    if (sx == 13 || sy == 13) {
                        //13x13 boards use the configured location
                        if (boardOptions != null) {
                            cornerPos = boardOptions.getHoshi13Location() - 1;
                        }
                    }
                } else {
                    cornerPos = 2;
                }
            } else {
                cornerPos = -1; // too small board, no hoshi points
            }
            // Each axis must be on the centre line, which exists only for odd sizes, or on the
            // corner line. Example on 19x19: (15, 3) folds to (3, 3) and is a hoshi, and (9, 9) is
            // the centre.
            if (2 * x + 1 != sx && x != cornerPos){
                    return false; //not center or corner col
                }
            if (2 * y + 1 != sy && y != cornerPos){
                    return false; //not center or corner row
                }
            // Boards up to 13 on either side limit the count by the 13x13 option, or by the 9x9
            // option up to 9. Fewer than 5 keeps only the four corners, 5 to 8 adds the centre,
            // and 9 or more keeps all. Example on 9x9 with count 5: (2, 4) fails and (4, 4)
            // passes.
            if ((sx <= 13 || sy <= 13) && boardOptions != null) {
                int hCount = boardOptions.getHoshi13Count();
                if (sx <= 9 || sy <= 9) {
                    hCount = boardOptions.getHoshi9Count();
                }
                if (hCount < 9 && (x != cornerPos || y != cornerPos)){
                    if (hCount < 5) {
                        return false;
                    }
                    if (2 * x + 1 != sx || 2 * y + 1 != sy) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public boolean isSingleMove() {
        return singleMove;
    }

    public boolean isFitToArea() {
        return fitToArea;
    }

    public void setFitToArea(boolean fitToArea) {
        this.fitToArea = fitToArea;
    }

    public boolean isPlainBoard() {
        return plainBoard;
    }

    public void setPlainBoard(boolean plainBoard) {
        this.plainBoard = plainBoard;
    }

    public boolean isInteractive() {
        return interactive;
    }

    /**
     * In interactive display mode, address areas like print area might differ.
     */
    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public Diagram getDiagram() {
        return diagram;
    }

    public void setDiagram(Diagram diagram) {
        this.diagram = diagram;
    }

    /**
     * Returns the first area, in registration order, whose selection rectangle holds the point, or
     * null.
     */
    public PaintArea findHit(double x, double y) {
        for (PaintArea a : areas.values()) {
            java.awt.geom.Rectangle2D r = a.getUserSelectionArea();
            if (r.contains(x, y)) {
                return a;
            }
        }
        return null;
    }

    public PaintArea findArea(String id) {
        return areas.get(id);
    }

    /**
     * Transforms gui location to board coordinate
     */
    public double invertBoardX(double x) {
        // Example: move size 30, margin 15, no absolute margin and the board area at x 20. x 80
        // becomes 60, then (60 - 15) / 30 - 0.5 = 1.0, which is column 1.
        return boardPaintArea.invertX(x - boardPaintArea.getX());
    }

    /**
     * Transforms gui location to board coordinate
     */
    public double invertBoardY(double y) {
        return boardPaintArea.invertY(y - boardPaintArea.getY());
    }

    Shape getSelectionShape(boolean circle, int x1, int y1, int x2, int y2) {
        // Returns a circle or box in diagram coordinates around columns x1..x2 and rows y1..y2. It
        // reaches 0.6 cell beyond the outer centres, so one point gives a shape 1.2 cells wide.
        double fx1 = boardPaintArea.getX() + boardPaintArea.transX(x1 - 0.6);
        double fy1 = boardPaintArea.getY() + boardPaintArea.transY(y1 - 0.6);
        double fx2 = boardPaintArea.getX() + boardPaintArea.transX(x2 + 0.6);
        double fy2 = boardPaintArea.getY() + boardPaintArea.transY(y2 + 0.6);
        if (circle) {
            return new Ellipse2D.Double(fx1, fy1, fx2 - fx1, fy2 - fy1);
        } else {
            return new Rectangle2D.Double(fx1, fy1, fx2 - fx1, fy2 - fy1);
        }
    }

    /**
     * These two answer the view options from this metrics' board options.
     */
    @Override
    public boolean isCombineKo() {
        return getBoardOptions().isCombineKo();
    }

    @Override
    public boolean isCoordinateJapanese() {
        return getBoardOptions().isCoordinateJapanese();
    }
}
