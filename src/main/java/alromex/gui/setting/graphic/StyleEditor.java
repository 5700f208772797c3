package alromex.gui.setting.graphic;

import alromex.gui.editor.BaseDialogContent;
import alromex.gui.editor.EditUtil;
import alromex.gui.setting.BoardColorPanel;
import alromex.gui.setting.TypoBoardSettings;
import alromex.gui.setting.Typography;
import alromex.gui.setting.TypographyCollection;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Edits a {@link Typography}, by default the one of every diagram
 * ({@link TypographyCollection#getDefault()}). Of its settings only the board colour can be
 * changed. Shown with no value put in, the dialog applies the edits to that typography on OK.
 */
public class StyleEditor extends JPanel implements BaseDialogContent {

    private Typography typography;

    private final BoardColorPanel boardColorPanel = new BoardColorPanel();

    public StyleEditor() {
        super(new BorderLayout());
        add(new JLabel(EditUtil.getString("STYLEEDIT_BOARD_COLOR")), BorderLayout.NORTH);
        add(boardColorPanel, BorderLayout.CENTER);
        putNewValue(TypographyCollection.getDefault());
    }

    /**
     * @param val the Typography to update, null for the one shown
     */
    @Override
    public Object applyToValue(Object val) {
        Typography typo = val != null ? (Typography) val : typography;
        Color color = (Color) boardColorPanel.applyToValue(null);
        if (!color.equals(typo.getBoardAreaSettings().getBoardColor())) {
            typo.getBoardAreaSettings().setSettingValue(TypoBoardSettings.BOARD_COLOR, color);
        }
        return typo;
    }

    @Override
    public void putNewValue(Object val) {
        typography = (Typography) val;
        boardColorPanel.putNewValue(typography.getBoardAreaSettings().getBoardColor());
    }

    @Override
    public String getDialogTitle() {
        return EditUtil.getString("STYLEEDIT_CAP");
    }
}
