package alromex.gui.editMode;

import alromex.gui.ActionBase;
import alromex.gui.EditActions;
import alromex.gui.GameView;

import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * The board edit modes of a view as a group of toggle buttons, one for each action of
 * {@link EditActions#ACTION_SET_MODE}. A button sets its mode; the actions keep the button of the
 * view's mode down and the others up.
 */
public class EditModePanel extends JPanel {
	private GameView gameView;
	private final JToggleButton[] buttons = new JToggleButton[EditActions.ACTION_SET_MODE.length];

	public EditModePanel() {
		setLayout(new GridLayout(0, 3, 2, 2));
		for (int ct = 0; ct < buttons.length; ct++) {
			buttons[ct] = new JToggleButton();
			buttons[ct].setHideActionText(true);
			buttons[ct].setRequestFocusEnabled(false);
			add(buttons[ct]);
		}
	}

	public GameView getGameView() {
		return gameView;
	}

	/**
	 * Binds the buttons to the mode actions of the view; without a view they do nothing.
	 */
	public void setGameView(GameView view) {
		gameView = view;
		for (int ct = 0; ct < buttons.length; ct++) {
			ActionBase act = null;
			if (gameView != null) {
				act = gameView.getActions().getAction(EditActions.ACTION_SET_MODE[ct]);
				act.loadIcon();
			}
			buttons[ct].setAction(act);
		}
	}
}
