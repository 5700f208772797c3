package net.alromex.sgf;

/**
 * Board size of a game, diagram or rules board.
 */
public interface GameConf {

    int getXSize();

    int getYSize();
}
