package net.alromex.gtp.presets;

import net.alromex.gtp.EngineType;

/**
 * Pachi; takes its time as kgs-time_settings and its rules through the kgs-rules config line.
 */
public class EnginePachi extends EngineGtp {

    public EnginePachi(EngineType t, String n, String[] cmdLn, String[] cfg, String[] gtpc) {
        super(t, n, cmdLn, cfg, gtpc, GTP_TIME_KGS);
    }
}
