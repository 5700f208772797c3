package alromex.gui.editor;

import alromex.gui.CommentTextPane;

import java.awt.BorderLayout;

import javax.swing.JTextField;

import net.alromex.sgf.property.ValueComment;

/**
 * One text property of the current node's comment value (such as the node name "N" or the
 * extension "GWRINID"), shown in a field. The text typed is written to the node on Enter, on
 * leaving the field, on a stop-edit event of the view, or when the view moves to another node.
 */
public class CustomCommentTextPanel extends CommentTextPane {
	private String propertyName;

	public CustomCommentTextPanel() {
		this(new JTextField());
	}

	private CustomCommentTextPanel(JTextField field) {
		super(field);
		field.addActionListener(e -> storeText());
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
		showNode();
	}

	/**
	 * Without a property name nothing is shown.
	 */
	@Override
	protected boolean hasText() {
		return propertyName != null;
	}

	@Override
	protected String readText(ValueComment vc) {
		return vc.getTextValue(propertyName);
	}

	@Override
	protected void writeText(ValueComment vc, String txt) {
		vc.setTextValue(propertyName, txt);
	}
}
