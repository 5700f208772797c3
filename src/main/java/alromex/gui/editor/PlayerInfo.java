package alromex.gui.editor;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One player in the status panel: a stone icon, the name and the time left.
 */
public class PlayerInfo extends JPanel {
	private final JLabel iconLabel = new JLabel();
	private final JLabel nameLabel = new JLabel(" ");
	private final JLabel timeLabel = new JLabel(" ");

	public PlayerInfo() {
		setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));
		add(iconLabel);
		add(nameLabel);
		add(timeLabel);
	}

	public JLabel getIconLabel() {
		return iconLabel;
	}

	public JLabel getNameLabel() {
		return nameLabel;
	}

	public JLabel getTimeLabel() {
		return timeLabel;
	}
}
