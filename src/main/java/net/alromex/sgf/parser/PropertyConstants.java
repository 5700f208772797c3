package net.alromex.sgf.parser;

/**
 * Value type bits of SGF properties, as used in property type masks and by
 * {@link ElementaryValue#isType(int)}.
 */
public interface PropertyConstants {

    public static final int TYPE_NUMBER = 1;
    public static final int TYPE_REAL = 2;
    public static final int TYPE_SIMPLETEXT = 4;
    public static final int TYPE_TEXT = 8;
    public static final int TYPE_POINT = 16;
    public static final int TYPE_MOVE = 32;
}
