package alromex.gui.setting;

/**
 * Margins of an area, either absolute or as multiples of the move size.
 */
public class Margins {

    public double top;

    public double bottom;

    public double left;

    public double right;

    public Margins(double top, double bottom, double left, double right) {
        this.top = top;
        this.bottom = bottom;
        this.left = left;
        this.right = right;
    }
}
