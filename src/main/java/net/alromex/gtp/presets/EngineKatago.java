package net.alromex.gtp.presets;

import net.alromex.gtp.EngineType;

/**
 * KataGo in GTP mode (`katago gtp`); takes its time as kgs-time_settings.
 */
public class EngineKatago extends EngineGtp {

    public EngineKatago(EngineType t, String n, String[] cmdLn, String[] cfg, String[] gtpc) {
        super(t, n, cmdLn, cfg, gtpc, GTP_TIME_KGS);
    }
}
