/*
 * Checks that the toggle buttons of EditModePanel and the GameView's board edit mode follow each
 * other. Button n sets EDIT_MODES[n]; setting a mode on the view selects its button and deselects
 * the one selected before.
 */
package alromex.gui.editMode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import alromex.gui.EditActions;
import alromex.gui.GameView;

import javax.swing.JToggleButton;

import org.junit.jupiter.api.Test;

import net.alromex.sgf.Game;

class EditModePanelTest {

    @Test
    void buttonsSetAndFollowTheViewsEditMode() {
        GameView view = new GameView();
        view.setGame(new Game());
        EditModePanel panel = new EditModePanel();
        panel.setGameView(view);
        // Each button sits at the same index as its mode in EDIT_MODES, as the assertions below
        // check.
        JToggleButton setupBlack = (JToggleButton) panel.getComponent(2);
        JToggleButton square = (JToggleButton) panel.getComponent(7);
        // A new view starts in mode 0, whose button is selected.
        assertTrue(((JToggleButton) panel.getComponent(0)).isSelected());

        setupBlack.doClick();
        assertEquals(EditActions.EDIT_MODES[2], view.getBoardEditMode());
        // Pressing the mode in use again keeps it.
        setupBlack.doClick();
        assertTrue(setupBlack.isSelected());
        assertEquals(EditActions.EDIT_MODES[2], view.getBoardEditMode());
        // Changing the mode through the view, not a button, must move the selection.
        view.setBoardEditMode(EditActions.EDIT_MODES[7]);
        assertTrue(square.isSelected());
        assertTrue(!setupBlack.isSelected());
    }
}
