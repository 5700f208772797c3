package net.alromex.sgf.board;

import lombok.Getter;
import lombok.Setter;

import net.alromex.sgf.BoardObject;

/**
 * A board object with a colour: 0 empty, 1 black, 2 white.
 */
public abstract class ColoredBoardItem extends BoardObject {

    private @Getter @Setter int color;
}
