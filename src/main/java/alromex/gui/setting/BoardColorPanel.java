package alromex.gui.setting;

import alromex.gui.editor.BaseDialogContent;
import alromex.gui.editor.EditUtil;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JColorChooser;
import javax.swing.JPanel;

/**
 * Chooses the board colour. The value is a Color: applyToValue ignores its argument and returns
 * the chosen colour.
 */
public class BoardColorPanel extends JPanel implements BaseDialogContent {

    private final JColorChooser chooser = new JColorChooser();

    public BoardColorPanel() {
        super(new BorderLayout());
        add(chooser, BorderLayout.CENTER);
    }

    @Override
    public Object applyToValue(Object val) {
        return chooser.getColor();
    }

    @Override
    public void putNewValue(Object val) {
        chooser.setColor((Color) val);
    }

    @Override
    public String getDialogTitle() {
        return EditUtil.getString("BOARDCOLOR_CAP");
    }
}
