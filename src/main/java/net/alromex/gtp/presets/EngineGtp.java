/*
 * Holds the GTP-specific settings of an engine preset: extra command-line arguments, extra config
 * arguments, a table of GTP command strings and a timing-support code. getCommandArgs and
 * getConfigArgs add these extra arguments after the ones from the base EngineConfig. The two
 * is-methods test whether a slot of the command table holds a non-empty command.
 */
package net.alromex.gtp.presets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.Getter;

import net.alromex.engine.EngineSessionListener;
import net.alromex.engine.EngineState;
import net.alromex.gtp.EngineConfig;
import net.alromex.gtp.EngineType;
import net.alromex.gtp.GtpChannel;

@Getter
public class EngineGtp extends EngineConfig {
    /**
     * Named values for the timingSupport code passed to the constructor.
     */
    public static final int GTP_TIME_STANDARD = 1;
    public static final int GTP_TIME_KGS = 2;

    protected final String[] commandLine;
    protected final String[] config;
    // 0 is getState and 1 is setState, 2 is readTree and writeTree
    protected final String[] gtpCmd;
    protected final int timingSupport;

    public EngineGtp(EngineType t, String n,
                     String[] cmdLn, String[] cfg, String[] gtpc, int ts) {
        super(t, n);
        this.commandLine = cmdLn;
        this.config = cfg;
        this.gtpCmd = gtpc;
        this.timingSupport = ts;
    }

    public EngineState parseState(GtpChannel.Response res) {
        return null;
    }

    /**
     * True when the slot-0 command is non-empty; the table must have at least one entry, and that
     * entry must not be null.
     */
    public boolean isSaveEngineState() {
        return gtpCmd[0].length() > 0;
    }

    /**
     * Needs a command table of at least three entries; an empty string in slot 2 turns tree
     * reading off.
     */
    public boolean isReadTree() {
        return gtpCmd[2].length() > 0;
    }

    public void restoreEngineState(EngineSessionListener l, GtpChannel cc, EngineState es) {
    }

    @Override
    public List<String> getCommandArgs() {
        // The list from the base class is extended in place, so it has to be modifiable or addAll
        // throws.
        List<String> line = super.getCommandArgs();
        line.addAll(Arrays.asList(commandLine));
        return line;
    }

    @Override
    public List<String> getConfigArgs() {
        // Unlike getCommandArgs, this copies the base list first, so the base class's list is left
        // unchanged.
        List<String> conf = new ArrayList<>(super.getConfigArgs());
        conf.addAll(Arrays.asList(config));
        return conf;
    }
}
