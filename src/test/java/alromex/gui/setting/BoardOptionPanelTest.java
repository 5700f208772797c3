/*
 * Loads a BoardOptions object into the panel with putNewValue, then changes the panel's widgets.
 * It checks that the options change only when applyToValue is called, and that a BoardMetrics
 * given these options uses Japanese coordinates.
 */
package alromex.gui.setting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import alromex.gui.editField.FormatField;
import alromex.gui.view.BoardMetrics;
import alromex.gui.view.BoardOptions;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.text.Document;

import org.junit.jupiter.api.Test;

import net.alromex.sgf.view.BoardCharSequence;

/**
 * The board options dialog content, used as EditActions' SET_BOARD_OPTIONS uses it.
 */
class BoardOptionPanelTest {

    @Test
    void editedOptionsAreWrittenBackOnlyOnApplyAndTheBoardUsesThem() throws Exception {
        BoardOptions opt = new BoardOptions();
        BoardOptionPanel panel = new BoardOptionPanel();
        panel.putNewValue(opt);
        // Components in form order: 1 auto-label style, 2 Japanese coordinates, 13 hoshi on 9x9.
        JComboBox<?> labelStyle = (JComboBox<?>) panel.getComponent(1);
        JCheckBox japanese = (JCheckBox) panel.getComponent(2);
        FormatField hoshi9 = (FormatField) panel.getComponent(13);
        assertEquals(BoardCharSequence.STYLE_UPPERCASE, labelStyle.getSelectedIndex());
        assertFalse(japanese.isSelected());
        assertEquals("5", hoshi9.getText());

        labelStyle.setSelectedIndex(BoardCharSequence.STYLE_LOWERCASE);
        japanese.setSelected(true);
        Document doc = hoshi9.getDocument();
        // A letter is refused by the document itself, so the text stays "5".
        doc.insertString(1, "x", null);
        assertEquals("5", hoshi9.getText());
        // The whole text is replaced, leaving "9".
        doc.remove(0, doc.getLength());
        doc.insertString(0, "9", null);
        // Nothing is written before apply, so Cancel leaves the options as they were.
        assertFalse(opt.isCoordinateJapanese());
        assertEquals(5, opt.getHoshi9Count());

        panel.applyToValue(opt);
        assertEquals(BoardCharSequence.STYLE_LOWERCASE, opt.getAutoLabelStyle());
        assertTrue(opt.isCoordinateJapanese());
        assertEquals(9, opt.getHoshi9Count());
        BoardMetrics met = new BoardMetrics();
        met.setBoardOptions(opt);
        // With Japanese coordinates, the first point on both axes of a 19-line board is labelled
        // "1".
        assertEquals("1", met.getXCoord2Text(19, 0));
        assertEquals("1", met.getYCoord2Text(19, 0));
    }
}
