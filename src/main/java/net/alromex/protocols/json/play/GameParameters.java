package net.alromex.protocols.json.play;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import net.alromex.util.NoObfuscation;

/**
 * Parameters of a game against the engine, written as JSON after the level number of a level
 * spec ("coll@3{...}"). Colors are 1 for black and 2 for white; komi is kept doubled, so 13 is
 * 6.5.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GameParameters implements NoObfuscation, Serializable
{
	private int humanColor;
	private int boardsize;
	/**
	 * Number of captures that ends an atari-go game.
	 */
	private int atarigoMoves;
	private int handicap;
	private int komi2;
}
