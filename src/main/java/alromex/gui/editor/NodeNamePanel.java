package alromex.gui.editor;

/**
 * The name (N) of the current node, shown and edited in a field.
 */
public class NodeNamePanel extends CustomCommentTextPanel {

	public NodeNamePanel() {
		setPropertyName("N");
	}
}
