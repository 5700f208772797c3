package alromex.gui;

import alromex.gui.util.SimpleDocumentListener;

import java.awt.BorderLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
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
 * The comment of the current node. The text typed is written to the node when the editing
 * stops: on leaving the text, on a stop-edit event of the view, or when the view moves to
 * another node.
 */
public class DetailPane extends JPanel {
	private GameView gameView;
	private Game game;
	/**
	 * Node whose comment is shown.
	 */
	private Node node;
	/**
	 * The text differs from the node's comment.
	 */
	private boolean modified;
	/**
	 * Set while the text is loaded from the node.
	 */
	private boolean loading;

	private final JTextArea commentArea = new JTextArea();

	public DetailPane() {
		setLayout(new BorderLayout());
		commentArea.setLineWrap(true);
		commentArea.setWrapStyleWord(true);
		commentArea.setEditable(false);
		commentArea.getDocument().addDocumentListener(new SimpleDocumentListener() {
			@Override
			public void update(DocumentEvent e) {
				if (!loading)
					modified = true;
			}
		});
		commentArea.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				storeComment();
			}
		});
		add(new JScrollPane(commentArea), BorderLayout.CENTER);
	}

	public GameView getGameView() {
		return gameView;
	}

	public void setGameView(GameView view) {
		storeComment();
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
		loadComment();
	}

	/**
	 * Starts editing the comment of the current node.
	 */
	public void editComment() {
		if (node != null)
			commentArea.requestFocusInWindow();
	}

	/**
	 * Shows the comment of the view's current node.
	 */
	private void loadComment() {
		node = gameView != null ? gameView.getCurrentNode() : null;
		ValueComment vc = node != null ? node.getValueComment() : null;
		String txt = vc != null ? vc.getComment() : null;
		loading = true;
		commentArea.setText(txt != null ? txt : "");
		commentArea.setCaretPosition(0);
		loading = false;
		modified = false;
		commentArea.setEditable(node != null);
	}

	/**
	 * Writes a changed text to the node shown as one edit; an empty text removes the comment, and
	 * the comment value with it when nothing else is left in it.
	 */
	private void storeComment() {
		if (!modified || node == null || game == null)
			return;
		modified = false;
		String txt = commentArea.getText();
		GameEditor editor = game.getGameEditor(node);
		try {
			ValueComment vc = editor.editCreateComment(node);
			vc.setComment(txt.length() > 0 ? txt : null);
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
			storeComment();
			loadComment();
		}

		/**
		 * Undo and other edits may change the comment; a text being typed is kept.
		 */
		@Override
		public void gameModified(GameChangeEvent evt) {
			if (!modified)
				loadComment();
		}

		@Override
		public void editingStopped(StopEditEvent evt) {
			storeComment();
		}
	}

	private final ViewListener viewListener = new ViewListener();
}
