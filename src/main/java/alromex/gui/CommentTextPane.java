package alromex.gui;

import alromex.gui.util.SimpleDocumentListener;

import java.awt.BorderLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.event.DocumentEvent;
import javax.swing.text.JTextComponent;

import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Node;
import net.alromex.sgf.StopEditListener;
import net.alromex.sgf.property.FamilyComment;
import net.alromex.sgf.property.ValueComment;

/**
 * A text of the current node's comment value, shown in a text component. The text typed is
 * written to the node when the editing stops: on leaving the text, on a stop-edit event of the
 * view, or when the view moves to another node.
 */
public abstract class CommentTextPane extends GamePane {
	/**
	 * Node whose text is shown.
	 */
	private Node node;
	/**
	 * The text differs from the node's.
	 */
	private boolean modified;
	/**
	 * Set while the text is loaded from the node.
	 */
	private boolean loading;

	private final JTextComponent text;
	private final StopEditListener stopEditListener = evt -> storeText();

	protected CommentTextPane(JTextComponent text) {
		this.text = text;
		setLayout(new BorderLayout());
		text.setEditable(false);
		text.getDocument().addDocumentListener(new SimpleDocumentListener() {
			@Override
			public void update(DocumentEvent e) {
				if (!loading)
					modified = true;
			}
		});
		text.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				storeText();
			}
		});
	}

	@Override
	public void setGameView(GameView view) {
		storeText();
		if (getGameView() != null)
			getGameView().removeStopEditListener(stopEditListener);
		super.setGameView(view);
		if (view != null)
			view.addStopEditListener(stopEditListener);
	}

	/**
	 * Node whose text is shown; null when there is none.
	 */
	protected Node getNode() {
		return node;
	}

	/**
	 * The text of the comment value shown; null when it has none.
	 */
	protected abstract String readText(ValueComment vc);

	/**
	 * Sets the text of the comment value; null removes it.
	 */
	protected abstract void writeText(ValueComment vc, String txt);

	/**
	 * There is a text to show; without one nothing is shown and the component stays read-only.
	 */
	protected boolean hasText() {
		return true;
	}

	/**
	 * Puts the text of the node into the component.
	 */
	protected void showText(String txt) {
		text.setText(txt);
	}

	/**
	 * Shows the text of the view's current node.
	 */
	@Override
	protected void showNode() {
		GameView gameView = getGameView();
		node = gameView != null ? gameView.getCurrentNode() : null;
		ValueComment vc = node != null ? node.getValueComment() : null;
		String txt = vc != null && hasText() ? readText(vc) : null;
		loading = true;
		showText(txt != null ? txt : "");
		loading = false;
		modified = false;
		text.setEditable(node != null && hasText());
	}

	/**
	 * The text typed belongs to the node left.
	 */
	@Override
	protected void nodeChanged() {
		storeText();
		showNode();
	}

	/**
	 * Undo and other edits may change the text; a text being typed is kept.
	 */
	@Override
	protected void gameModified() {
		if (!modified)
			showNode();
	}

	/**
	 * Writes a changed text to the node shown as one edit; an empty text removes it, and the
	 * comment value with it when nothing else is left in it.
	 */
	protected void storeText() {
		if (!modified || node == null || getGame() == null)
			return;
		modified = false;
		String txt = text.getText();
		GameEditor editor = getGame().getGameEditor(node);
		try {
			ValueComment vc = editor.editCreateComment(node);
			writeText(vc, txt.length() > 0 ? txt : null);
			if (vc.isEmpty())
				editor.editDeleteProperty(node, FamilyComment.getFamilyComment());
		} finally {
			editor.commit();
		}
	}
}
