package alromex.gui.editor;

import alromex.export.Media;
import alromex.gui.view.GraphicStyle;

import java.util.HashSet;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * Edits a {@link GraphicStyle} of exported diagrams: the graphic options and the formats
 * (media) used.
 */
public class ExportStylePanel extends GraphicStylePanel {

    private Media[] mediaList = new Media[0];

    private JCheckBox[] mediaCheckBoxes = new JCheckBox[0];

    public ExportStylePanel() {
        form.add(new JLabel(EditUtil.getString("STYLE_FORMATS")));
    }

    /**
     * Sets the formats offered, one check box each. Call before putNewValue.
     */
    public void setMediaList(Media[] media) {
        for (JCheckBox box : mediaCheckBoxes) {
            form.remove(box);
        }
        mediaList = media;
        mediaCheckBoxes = new JCheckBox[media.length];
        for (int ct = 0; ct < media.length; ct++) {
            mediaCheckBoxes[ct] = new JCheckBox(media[ct].getId());
            form.add(mediaCheckBoxes[ct]);
        }
    }

    /**
     * The checked formats become the active ones.
     */
    @Override
    public Object applyToValue(Object val) {
        super.applyToValue(val);
        Set<String> active = new HashSet<>();
        for (int ct = 0; ct < mediaList.length; ct++) {
            if (mediaCheckBoxes[ct].isSelected()) {
                active.add(mediaList[ct].getId());
            }
        }
        ((GraphicStyle) val).setActiveFormats(active);
        return val;
    }

    @Override
    public void putNewValue(Object val) {
        super.putNewValue(val);
        GraphicStyle style = (GraphicStyle) val;
        for (int ct = 0; ct < mediaList.length; ct++) {
            mediaCheckBoxes[ct].setSelected(style.isActiveFormat(mediaList[ct].getId()));
        }
    }

    @Override
    public String getDialogTitle() {
        return EditUtil.getString("STYLE_EXPORT_CAP");
    }
}
