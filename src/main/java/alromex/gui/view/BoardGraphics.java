package alromex.gui.view;

import alromex.export.Media;
import alromex.gui.setting.Typography;
import alromex.gui.util.SettingChangeEvent;
import alromex.gui.util.SettingChangeListener;

import java.awt.Color;
import java.awt.Dimension;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.Getter;
import lombok.Setter;

/**
 * Sizes and style of a board drawing. A typography change is taken in by
 * {@link #updateSettings()} and then told to the listeners of these graphics.
 */
public abstract class BoardGraphics {
    /**
     * Board points shown across and down.
     */
    protected int bx = 19;
    protected int by = 19;
    /**
     * Sizes are rounded to whole pixels.
     */
    protected boolean raster = false;
    /**
     * Size of the whole picture.
     */
    protected double totalX;
    protected double totalY;
    /**
     * Size of a board point.
     */
    private @Getter @Setter double moveXSize = 20.0;
    private @Getter @Setter double moveYSize = 20.0;
    /**
     * The larger of the point size and the stone diameter.
     */
    private @Getter @Setter double moveDiameterMax;
    /**
     * Size of the picture: the area to fit into, or the size laid out.
     */
    private @Getter @Setter Dimension printSize;
    private @Getter @Setter GraphicStyle style = new GraphicStyle();
    /**
     * The media drawn for.
     */
    private @Getter @Setter Media media;
    private Color boardColor;
    private final List<SettingChangeListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Registered to the typography in use.
     */
    protected final SettingChangeListener settingListener = e -> {
        updateSettings();
        fireSettingChange();
    };

    public abstract Typography getTypography();

    /**
     * Takes in the typography.
     */
    void updateSettings() {
        boardColor = getTypography().getBoardAreaSettings().getBoardColor();
    }

    public Color getBoardColor() {
        return boardColor;
    }

    public boolean isRaster() {
        return raster;
    }

    public boolean isBWDiagram() {
        return style.isBwDiagram();
    }

    /**
     * Point size when the diagram is not fitted to an area.
     */
    public double getGridSize() {
        return style.getGridSize();
    }

    public void addSettingChangeListener(SettingChangeListener l) {
        listeners.add(l);
    }

    public void removeSettingChangeListener(SettingChangeListener l) {
        listeners.remove(l);
    }

    public void fireSettingChange() {
        SettingChangeEvent e = new SettingChangeEvent(this);
        for (SettingChangeListener l : listeners) {
            l.settingChanged(e);
        }
    }
}
