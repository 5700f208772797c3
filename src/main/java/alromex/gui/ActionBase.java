package alromex.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * An editor action, known by its name: the name keys the action maps, its text in the GUI bundle
 * and its icon resource. Subclasses do their work in {@link #doIt(ActionEvent)}.
 */
public abstract class ActionBase extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final String name;

	public ActionBase(String name) {
		super(Utilities.getString(name));
		this.name = name;
		putValue(SHORT_DESCRIPTION, getValue(NAME));
	}

	public String getName() {
		return name;
	}

	/**
	 * Does the action; the event may be null.
	 */
	public abstract void doIt(ActionEvent event);

	/**
	 * Whether the action can be done now; the enabled state follows it.
	 */
	public boolean canDo() {
		return true;
	}

	/**
	 * Ends other editing in progress before the action runs.
	 */
	protected void stopOtherEditing() {
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		stopOtherEditing();
		doIt(event);
	}

	public void updateStatus() {
		setEnabled(canDo());
	}

	/**
	 * The toggle state of the action, null for a plain action.
	 */
	public ButtonModel getModel() {
		return null;
	}

	/**
	 * Passes the toggle state of the model to the buttons and menu items of the action.
	 */
	public void updateButtonState() {
		ButtonModel model = getModel();
		if (model != null)
			putValue(SELECTED_KEY, model.isSelected());
	}

	/**
	 * Sets the toolbar icon, /alromex/icons/16/NAME.png (small icons) or /alromex/icons/24/NAME.png.
	 * Without that resource the toolbar shows the action's text in its place; menus use the image
	 * only.
	 */
	public void loadIcon() {
		int size = GuiSettings.getGuiSettings().isSmallIcon() ? 16 : 24;
		URL url = ActionBase.class.getResource("/alromex/icons/" + size + "/" + name + ".png");
		if (url != null) {
			ImageIcon icon = new ImageIcon(url);
			putValue(SMALL_ICON, icon);
			putValue(LARGE_ICON_KEY, icon);
		} else {
			putValue(SMALL_ICON, null);
			putValue(LARGE_ICON_KEY, new TextIcon((String) getValue(NAME)));
		}
	}

	/**
	 * The text of an action drawn as an icon, for toolbar buttons that show no text.
	 */
	private static class TextIcon implements Icon {
		private static final JLabel FONT_SOURCE = new JLabel();

		private final String text;

		TextIcon(String text) {
			this.text = text;
		}

		private static FontMetrics metrics() {
			return FONT_SOURCE.getFontMetrics(FONT_SOURCE.getFont());
		}

		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			g.setColor(c.isEnabled() ? c.getForeground() : Color.GRAY);
			g.setFont(FONT_SOURCE.getFont());
			g.drawString(text, x, y + metrics().getAscent());
		}

		@Override
		public int getIconWidth() {
			return metrics().stringWidth(text);
		}

		@Override
		public int getIconHeight() {
			return metrics().getHeight();
		}
	}
}
