package net.alromex.sgf.parser.type;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.parser.ElementaryValue;
import net.alromex.sgf.parser.GameIOConfig;
import net.alromex.sgf.parser.PropertyConstants;

/** An SGF point or move value; pass is the empty text (FF4).
 */
public class BoardValue extends ElementaryValue {

    private final BoardPosition position;

    public BoardValue(BoardPosition position) {
        this.position = position;
    }

    @Override
    public String getSGFString(GameIOConfig conf) {
        return position.toSGFPos();
    }

    @Override
    public String getString() {
        return position.toSGFPos();
    }

    @Override
    public boolean isType(int type) {
        return (type & (PropertyConstants.TYPE_POINT | PropertyConstants.TYPE_MOVE)) != 0;
    }

    @Override
    public BoardPosition getPosition() {
        return position;
    }

    @Override
    public int getLocationX() {
        return position.getX();
    }

    @Override
    public int getLocationY() {
        return position.getY();
    }

    /**
     * False for pass and for points off the game's board, such as FF3's "tt" pass.
     */
    @Override
    public boolean isBoard(Game g) {
        return position.isBoard(g);
    }
}
