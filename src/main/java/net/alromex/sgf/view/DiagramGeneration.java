/*
 * Bundles the rendering options for one use of a diagram: game view, print preview or print. The
 * constructor derives every flag from that type index, and setters can then change the flags one
 * by one. Only the type and showLastNumbers are saved and loaded.
 */
package net.alromex.sgf.view;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

import net.alromex.sgf.SettingStorage;

@Getter @Setter
public class DiagramGeneration implements Cloneable {
	public static final int DIAGRAM_GEN_COUNT = 3;
	public static final int DIAGRAM_GEN_GAME = 0;
	public static final int DIAGRAM_GEN_PRINT_PREVIEW = 1;
	public static final int DIAGRAM_GEN_PRINT = 2;
	/**
	 * Indexed by the type constants, so getName needs a type from 0 to 2.
	 */
	private static final String[] GENERATION_NAME = { "Game", "Preview", "Print"} ;
	@Getter(AccessLevel.NONE) @Setter(AccessLevel.NONE)
	private int initial =  DIAGRAM_GEN_GAME;
	private boolean printGeneration =  false; // Show print-specific parts of the diagram
	private int showLastNumbers = 0; // Show Last X move numbers, 0 = do not show.
	private boolean collectComment = false; // collect node's comment to diagram
	private int scaleNumberModulus = 100;
	private boolean collectMarking = false; //collect node's marking
	private boolean allowHide = false; //allow hide stones
	private boolean allowBounds = false; //Allow hide bounds
	private boolean scaleNumbersDefault = false;
	private boolean moveAnalysis = false;
	
	public DiagramGeneration(int initVal) {
		init(initVal);
	}
	
	/**
	 * Game gets one numbered last move, bounds, move analysis and unscaled numbers. Preview and
	 * print get scaled numbers, hiding, marking collection and print parts; print alone also
	 * collects comments.
	 */
	private void init(int initVal) {
		initial = initVal;
		scaleNumbersDefault = initVal != DIAGRAM_GEN_GAME;
		showLastNumbers = initVal == DIAGRAM_GEN_GAME ? 1 : 0;
		allowBounds = initVal < DIAGRAM_GEN_PRINT_PREVIEW;
		collectComment = initVal >= DIAGRAM_GEN_PRINT;
		collectMarking = initVal >= DIAGRAM_GEN_PRINT_PREVIEW;
		allowHide = initVal >= DIAGRAM_GEN_PRINT_PREVIEW;
		printGeneration = initVal >= DIAGRAM_GEN_PRINT_PREVIEW;
		moveAnalysis = initVal == DIAGRAM_GEN_GAME;
	}
	
	public String getName() {
		return GENERATION_NAME[initial];
	}
	public int getInitialType() {
		return initial;
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
		
	public void saveElements(String prefix, SettingStorage prop) {
		prop.setInteger(prefix + ".type", initial);
		prop.setInteger(prefix + ".numberedstones", showLastNumbers);
	}
	
	/**
	 * A missing or negative stored type keeps the current settings. A valid type rebuilds every
	 * flag first, so the stored number count then overrides that type's default.
	 */
	public void loadElements(String prefix, SettingStorage prop) {
		int initVal = prop.getInteger(prefix + ".type", -1);
		if (initVal >= 0)
			init(initVal);
		showLastNumbers = prop.getInteger(prefix + ".numberedstones", showLastNumbers);
	}

}
