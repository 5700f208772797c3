package net.alromex.engine.levels;

import java.io.Serializable;

import lombok.Builder;
import lombok.Value;

import net.alromex.protocols.json.play.GameParameters;

/**
 * A level of a collection: its number and the game parameters it is played with (null when the
 * collection decides them). Equal when both parts are equal.
 */
@Value
@Builder
public class GameLevel implements Serializable {
    int level;
    GameParameters params;
}
