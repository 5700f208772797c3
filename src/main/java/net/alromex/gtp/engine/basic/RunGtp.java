/*
 * Starts the Hactar engine as a GTP program on standard input and output. The first argument is
 * the iteration count and the second the per-move time in milliseconds. An IOException from the
 * poll loop is logged.
 */
package net.alromex.gtp.engine.basic;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.logging.Level;

import lombok.extern.java.Log;

import net.alromex.gtp.engine.GtpEngine;

@Log
public class RunGtp {

    public static void main(String[] args) {
        int iterations = Integer.parseInt(args[0]);
        int maxMoveTime = Integer.parseInt(args[1]);
        GtpHactarEngine hactar = new GtpHactarEngine(iterations, maxMoveTime);
        GtpEngine engine = new GtpEngine(new InputStreamReader(System.in), new OutputStreamWriter(System.out), hactar);
        try {
            engine.pollLoop();
        } catch (IOException ex) {
            log.log(Level.SEVERE, null, ex);
        }
    }

}
