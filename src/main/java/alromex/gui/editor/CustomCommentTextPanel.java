package alromex.gui.editor;

import alromex.gui.GameView;
import alromex.gui.util.SimpleDocumentListener;

import java.awt.BorderLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

import net.alromex.sgf.Game;
import net.alromex.sgf.GameChangeEvent;
import net.alromex.sgf.GameChangeListener;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Node;
import net.alromex.sgf.StopEditEvent;
import net.alromex.sgf.StopEditListener;
import net.alromex.sgf.property.FamilyComment;
import net.alromex.sgf.property.ValueComment;
import net.alromex.sgf.view.GameCursorListener;

/**
 * One text property of the current node's comment value (such as the node name "N" or the
 * extension "GWRINID"), shown in a field. The text typed is written to the node on Enter, on
 * leaving the field, on a stop-edit event of the view, or when the view moves to another node.
 */
public class CustomCommentTextPanel extends JPanel {
	private String propertyName;
	private GameView gameView;
	private Game game;
	/**
	 * Node whose property is shown.
	 */
	private Node node;
	/**
	 * The text differs from the node's value.
	 */
	private boolean modified;
	/**
	 * Set while the text is loaded from the node.
	 */
	private boolean loading;

	private final JTextField field = new JTextField();

	public CustomCommentTextPanel() {
		setLayout(new BorderLayout());
		field.setEditable(false);
		field.getDocument().addDocumentListener(new SimpleDocumentListener() {
			@Override
			public void update(DocumentEvent e) {
				if (!loading)
					modified = true;
			}
		});
		field.addActionListener(e -> storeValue());
		field.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				storeValue();
			}
		});
		add(field, BorderLayout.CENTER);
	}

	public String getPropertyName() {
		return propertyName;
	}

	/**
	 * The SGF id of the property shown.
	 */
	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
		loadValue();
	}

	public GameView getGameView() {
		return gameView;
	}

	public void setGameView(GameView view) {
		storeValue();
		if (gameView != null) {
			gameView.removeChangeListener(viewListener);
			gameView.removeStopEditListener(viewListener);
		}
		gameView = view;
		if (gameView != null) {
			gameView.addChangeListener(viewListener);
			gameView.addStopEditListener(viewListener);
		}
		setGame(gameView != null ? gameView.getGame() : null);
	}

	private void setGame(Game g) {
		if (game != null)
			game.removeGameChangeListener(viewListener);
		game = g;
		if (game != null)
			game.addGameChangeListener(viewListener);
		loadValue();
	}

	/**
	 * Shows the value of the view's current node.
	 */
	private void loadValue() {
		node = gameView != null ? gameView.getCurrentNode() : null;
		ValueComment vc = node != null ? node.getValueComment() : null;
		String txt = vc != null && propertyName != null ? vc.getTextValue(propertyName) : null;
		loading = true;
		field.setText(txt != null ? txt : "");
		loading = false;
		modified = false;
		field.setEditable(node != null && propertyName != null);
	}

	/**
	 * Writes a changed text to the node shown as one edit; an empty text removes the property, and
	 * the comment value with it when nothing else is left in it.
	 */
	private void storeValue() {
		if (!modified || node == null || game == null)
			return;
		modified = false;
		String txt = field.getText();
		GameEditor editor = game.getGameEditor(node);
		try {
			ValueComment vc = editor.editCreateComment(node);
			vc.setTextValue(propertyName, txt.length() > 0 ? txt : null);
			if (vc.isEmpty())
				editor.editDeleteProperty(node, FamilyComment.getFamilyComment());
		} finally {
			editor.commit();
		}
	}

	private class ViewListener extends GameCursorListener implements GameChangeListener, StopEditListener {
		@Override
		public void gameChanged(Game g) {
			setGame(gameView.getGame());
		}

		/**
		 * The text typed belongs to the node left.
		 */
		@Override
		public void currentNodeChanged(Node oldNode, Node newNode) {
			storeValue();
			loadValue();
		}

		/**
		 * Undo and other edits may change the value; a text being typed is kept.
		 */
		@Override
		public void gameModified(GameChangeEvent evt) {
			if (!modified)
				loadValue();
		}

		@Override
		public void editingStopped(StopEditEvent evt) {
			storeValue();
		}
	}

	private final ViewListener viewListener = new ViewListener();
}
