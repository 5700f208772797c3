package alromex.gui;

import java.util.EventListener;

/**
 * Receives the changes of a {@link GameView} that are not cursor moves; those come through
 * {@link net.alromex.sgf.view.GameCursorListener}, so the listeners usually extend it as well.
 */
public interface GameViewChangeListener extends EventListener {

	/**
	 * The board options of the user settings changed.
	 */
	void boardOptionsChanged();

	/**
	 * The view's board edit mode changed, see {@link EditActions#EDIT_MODES}.
	 */
	void boardEditModeChanged(int newBoardEditMode);
}
