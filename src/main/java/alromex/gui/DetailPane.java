package alromex.gui;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.alromex.sgf.property.ValueComment;

/**
 * The comment of the current node, in a text area.
 */
public class DetailPane extends CommentTextPane {
	private final JTextArea commentArea;

	public DetailPane() {
		this(new JTextArea());
	}

	private DetailPane(JTextArea commentArea) {
		super(commentArea);
		this.commentArea = commentArea;
		commentArea.setLineWrap(true);
		commentArea.setWrapStyleWord(true);
		add(new JScrollPane(commentArea), BorderLayout.CENTER);
	}

	/**
	 * Starts editing the comment of the current node.
	 */
	public void editComment() {
		if (getNode() != null)
			commentArea.requestFocusInWindow();
	}

	@Override
	protected String readText(ValueComment vc) {
		return vc.getComment();
	}

	@Override
	protected void writeText(ValueComment vc, String txt) {
		vc.setComment(txt);
	}

	/**
	 * A new comment is read from its start.
	 */
	@Override
	protected void showText(String txt) {
		super.showText(txt);
		commentArea.setCaretPosition(0);
	}
}
