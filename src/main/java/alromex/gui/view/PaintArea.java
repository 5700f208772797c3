package alromex.gui.view;

import alromex.export.MediaContext;
import alromex.gui.setting.Typography;

import java.awt.geom.Rectangle2D;

import net.alromex.sgf.view.BoardExtra;

/**
 * A rectangular part of a diagram (board, title, coordinates ...) drawn in its own coordinates,
 * with the origin at its top left corner.
 */
public abstract class PaintArea {
    private final String id;
    private double x;
    private double y;
    private double width;
    private double height;

    public PaintArea(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    /**
     * Areas whose height follows the width lay themselves out here.
     */
    public void setWidth(MediaContext mc, double width) {
        this.width = width;
    }

    public void setHeight(MediaContext mc, double height) {
        this.height = height;
    }

    public abstract void updateTypography(Typography typography);

    /**
     * Sizes the area for the point size x, y.
     */
    public abstract void setMoveSize(MediaContext mc, double x, double y);

    protected abstract void drawContent(MediaContext mc, BoardExtra ext);

    /**
     * Draws the area; the graphics origin must be at the area's corner.
     */
    public void draw(MediaContext mc, BoardExtra ext) {
        drawContent(mc, ext);
    }

    /**
     * The part of the diagram where a click hits this area.
     */
    public Rectangle2D getUserSelectionArea() {
        return new Rectangle2D.Double(x, y, width, height);
    }
}
