package alromex.gui.editor;

import alromex.export.Media;
import alromex.export.latex.LatexMedia;
import alromex.gui.util.SavedSettings;
import alromex.gui.view.GraphicStyle;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Edits a {@link GraphicStyle} of exported diagrams: the graphic options and the formats
 * (media) used. A format with an option panel has a button under its check box that shows the
 * panel.
 */
public class ExportStylePanel extends GraphicStylePanel {

    private Media[] mediaList = new Media[0];

    private JCheckBox[] mediaCheckBoxes = new JCheckBox[0];

    private final List<JButton> optionButtons = new ArrayList<>();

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
        optionButtons.forEach(form::remove);
        optionButtons.clear();
        mediaList = media;
        mediaCheckBoxes = new JCheckBox[media.length];
        for (int ct = 0; ct < media.length; ct++) {
            mediaCheckBoxes[ct] = new JCheckBox(media[ct].getId());
            form.add(mediaCheckBoxes[ct]);
            if (media[ct] instanceof LatexMedia) {
                optionButtons.add(createOptionButton((LatexMedia) media[ct]));
                form.add(optionButtons.get(optionButtons.size() - 1));
            }
        }
    }

    /**
     * A button that shows the option panel of the media in a dialog over this one; OK applies it
     * to the media's default configuration.
     */
    private JButton createOptionButton(LatexMedia media) {
        JButton button = new JButton(EditUtil.getString("STYLE_FORMAT_OPTIONS"));
        button.addActionListener(e -> {
            SavedSettings conf = media.getConfiguration().getSetting(0);
            BaseDialog dialog = new BaseDialog((Dialog) SwingUtilities.getWindowAncestor(this),
                    media.createOptionPanel());
            dialog.putNewValue(conf);
            dialog.show();
            if (dialog.getReturnStatus() == 1) {
                dialog.applyToValue(conf);
            }
        });
        return button;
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
