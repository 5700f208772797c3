package net.alromex.engine.mc;

import java.util.Random;

/**
 * Random source of the playout boards.
 */
public class BinomialRandom extends Random {
    private static final long serialVersionUID = 1L;
}
