/*
 * Keeps on/off flags for the parts a diagram shows besides the board, copies them with clone, and
 * stores each flag under the given prefix plus a fixed key suffix.
 */
package net.alromex.sgf.view;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import net.alromex.sgf.SettingStorage;

/**
 * Which parts a diagram shows besides the board.
 */
@Getter @Setter @EqualsAndHashCode
public class DiagramElements implements Cloneable {
	private boolean title;
	private boolean addMoveRange = false;
	private boolean coordinates = true;
	private boolean exceptions = true;
	private boolean hcPoints = true;

	/**
	 * @param init 0 for the game diagram (no title), 1 for figures
	 */
	public DiagramElements(int init) {
		// Any init other than 0, not only 1, turns the title on.
		title = init != 0;
	}

	@Override
	public Object clone() {
		try {
			// The copy is shallow, but every field is a boolean, so the clone shares no state with
			// this object.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// The class implements Cloneable, so this branch is not reached.
			return null;
		}
	}

	public void saveElements(String prefix, SettingStorage prop) {
		prop.setBoolean(prefix + ".title", title);
		prop.setBoolean(prefix + ".moverange", addMoveRange);
		prop.setBoolean(prefix + ".coordinates", coordinates);
		prop.setBoolean(prefix + ".exceptions", exceptions);
		prop.setBoolean(prefix + ".hcpoints", hcPoints);
	}

	/**
	 * Missing keys keep the current values.
	 */
	public void loadElements(String prefix, SettingStorage prop) {
		title = prop.isBoolean(prefix + ".title", title);
		addMoveRange = prop.isBoolean(prefix + ".moverange", addMoveRange);
		coordinates = prop.isBoolean(prefix + ".coordinates", coordinates);
		exceptions = prop.isBoolean(prefix + ".exceptions", exceptions);
		hcPoints = prop.isBoolean(prefix + ".hcpoints", hcPoints);
	}
}
