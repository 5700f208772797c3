package net.alromex.gtp.presets;

import net.alromex.gtp.EngineType;

/**
 * Leela (`leela --gtp`); takes its time as time_settings.
 */
public class EngineLeela extends EngineGtp {

    public EngineLeela(EngineType t, String n, String[] cmdLn, String[] cfg, String[] gtpc) {
        super(t, n, cmdLn, cfg, gtpc, GTP_TIME_STANDARD);
    }
}
