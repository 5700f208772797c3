package net.alromex.engine.board;

/**
 * Marker for the per-size board data handed out by BasicBoard.getBasicBoardMetrics; both
 * BasicBoard and BoardSizeInfo carry it.
 */
public interface BasicBoardMetrics {
}
