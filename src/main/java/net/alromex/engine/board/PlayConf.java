package net.alromex.engine.board;

import net.alromex.sgf.GameConf;

/**
 * Board size plus the rules and komi a game is played with.
 */
public interface PlayConf extends GameConf {
	RuleSet getRuleSet();

	/**
	 * Komi times two; 13 means 6.5.
	 */
	int getKomi2();
}
