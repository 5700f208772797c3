/*
 * Holds the settings for launching one Go engine: a preset looked up by name in a static registry,
 * plus location, thread count, game rule and extra command-line arguments. The static initializer
 * fills the registry once, and each constructor either looks a preset up by name or takes one
 * directly. formatParameters fills the preset's format strings with the core count, rule text and
 * debug output, and getStartParameters and getConfig apply it to every argument.
 * createEngineInterface picks a GTP session or a reflectively loaded class according to the
 * preset's type.
 */
package net.alromex.gtp.engine;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.alromex.engine.EngineInterface;
import net.alromex.gtp.EngineConfig;
import net.alromex.gtp.EngineType;
import net.alromex.gtp.presets.EngineGtp;
import net.alromex.gtp.presets.EngineKatago;
import net.alromex.gtp.presets.EngineLeela;
import net.alromex.gtp.presets.EnginePachi;
import net.alromex.sgf.property.GameRule;

/**
 * Configuration options for creating an engine instance:
 * engine name, core count, path/socket to engine, game rule for the session.
 */
public class EngineInstance {

    /**
     * Extra command line parameters, appended to the default start args of the engine.
     */
    private List<String> extraCmdLine;

    public List<String> getExtraCmdLine() {
        return extraCmdLine;
    }

    /**
     * The list reference is stored as given, so later changes by the caller show up in
     * getStartParameters.
     */
    public void setExtraCmdLine(List<String> extraCmdLine) {
        this.extraCmdLine = extraCmdLine;
    }

    /**
     * Keys of the preset registry; a name passed to the constructor must match one exactly, since
     * lookup is a case-sensitive HashMap get.
     */
    public static final String ENGINE_NAME_GTP = "gtpgeneric";
    public static final String ENGINE_NAME_PACHI = "pachi";
    public static final String ENGINE_NAME_PACHI_ORIG = "pachiOrig";
    public static final String ENGINE_NAME_PACHI_NOKOMI = "pachiNokomi";
    public static final String ENGINE_NAME_PACHI_SOCKET = "pachiSocket";
    public static final String ENGINE_NAME_FUEGO = "fuego";
    public static final String ENGINE_NAME_GNUGO = "gnugo";
    public static final String ENGINE_NAME_HACTAR = "hactar";
    public static final String ENGINE_NAME_LEELA = "leela";
    public static final String ENGINE_NAME_LEELA_SOCKET = "leelaSocket";
    public static final String ENGINE_NAME_KATAGO = "katago";
    public static final String ENGINE_NAME_KATAGO_SOCKET = "katagoSocket";

    /**
     * Name as passed to the constructor; getName reports the preset's own name instead.
     */
    private final String engineName;

    // Path for engine process, or socket address
    private String engineLocation;

    // Maximum number of threads to use in move generation
    private int cores = 1;
    /**
     * Turned into text by econf.formatRules and substituted for %2$s in format strings.
     */
    private GameRule rule = GameRule.RULE_DEFAULT;

    /**
     * Null when the constructor was given a name that no preset was registered under.
     */
    private EngineConfig econf;

    /**
     * Shared registry keyed by preset name, written only by add during static initialization.
     */
    static final HashMap<String,EngineConfig> stdConf = new HashMap<String,EngineConfig>();

    static {
        add(new EngineGtp(EngineType.GTP_PROCESS, ENGINE_NAME_GTP, new String[0], new String[0], new String[] { "", "", "" }, EngineGtp.GTP_TIME_KGS));

        // In these format strings %1$d receives the core count and %2$s the rule text, in the
        // order formatParameters builds its arguments.
        add(new EnginePachi(EngineType.GTP_PROCESS, ENGINE_NAME_PACHI,
            new String[] { "dynkomi=human,threads=%1$d,val_scale=0.05,max_tree_size=6144,pondering=0,policy=ucb1amaf:explore_p=0.4 " },
            new String[] { "kgs-rules %2$s\n" }, new String[] { "hactar_readstate", "hactar_setstate", "hactar_treedata" }));

        add(new EnginePachi(EngineType.GTP_PROCESS, ENGINE_NAME_PACHI_ORIG,
            new String[] { "threads=%1$d,max_tree_size=6144,pondering=0" },
            new String[] { "kgs-rules %2$s\n" }, new String[] { "", "", "" }));

        add(new EnginePachi(EngineType.GTP_PROCESS, ENGINE_NAME_PACHI_NOKOMI,
            new String[] { "threads=%1$d,val_scale=0.05,max_tree_size=6144,pondering=0,policy=ucb1amaf:explore_p=0.4 " },
            new String[] { "kgs-rules %2$s\n" }, new String[] { "hactar_readstate", "hactar_setstate", "hactar_treedata" }));

        // The socket variant also uses %3$s, which formatParameters fills with the debug output
        // argument, or "-" when that is null.
        add(new EnginePachi(EngineType.GTP_SOCKET, ENGINE_NAME_PACHI_SOCKET,
            new String[] { "-L", "%3$s", "dynkomi=human,threads=%1$d,val_scale=0.05,max_tree_size=6144,pondering=0,policy=ucb1amaf:explore_p=0.4 " },
            new String[] { "kgs-rules %2$s\n" }, new String[] { "hactar_readstate", "hactar_setstate", "hactar_treedata" }));

        add(new EngineGtp(EngineType.GTP_PROCESS, ENGINE_NAME_GNUGO, new String[] { "--mode", "gtp" }, new String[] { "" }, new String[] { "", "", "" }, EngineGtp.GTP_TIME_STANDARD));

        // Only type and name are set; createEngineInterface treats the location of an IN_PROCESS
        // engine as a class name.
        add(new EngineConfig(EngineType.IN_PROCESS, ENGINE_NAME_HACTAR));

        add(new EngineLeela(EngineType.GTP_PROCESS, ENGINE_NAME_LEELA, new String[] { "--gtp", "--noponder" }, new String[] { "" }, new String[] { "", "", "" }));
        add(new EngineLeela(EngineType.GTP_SOCKET, ENGINE_NAME_LEELA_SOCKET, new String[] { "--gtp", "--noponder" }, new String[] { "" }, new String[] { "", "", "" }));

        add(new EngineKatago(EngineType.GTP_PROCESS, ENGINE_NAME_KATAGO, new String[] { "gtp" }, new String[] { "" }, new String[] { "", "", "" }));
        add(new EngineKatago(EngineType.GTP_SOCKET, ENGINE_NAME_KATAGO_SOCKET, new String[] { "gtp" }, new String[] { "" }, new String[] { "", "", "" }));

    }

    /**
     * A later preset with the same name replaces the earlier one.
     */
    private static void add(EngineConfig config) {
        stdConf.put(config.name, config);
    }

    // Return names of all standard engine configurations
    public static Set<String> engineNames() {
        // The key set is a live view of the registry, not a copy.
        return stdConf.keySet();
    }

    /**
     * Other fields keep their defaults: one core and RULE_DEFAULT.
     */
    public EngineInstance(String name) {
        engineName = name;
        econf = stdConf.get(name);
    }

    public EngineInstance(String name, String location) {
        this(name);
        engineLocation = location;
    }

    public EngineInstance(String name, String location, int coreCount) {
        this(name, location);
        cores = coreCount;
    }

    /**
     * The core count stays at its default of 1 with this constructor.
     */
    public EngineInstance(String name, String location, List<String> cmdLine) {
        this(name, location);
        extraCmdLine = cmdLine;
    }

    /**
     * Uses a caller-built preset without touching the registry; the location is not set here.
     */
    public EngineInstance(EngineConfig config) {
        engineName = config.name;
        econf = config;
    }

    /** Format parameters used to start and configure engine process */
    public String formatParameters(String conf, String debugOutput) {
        // Positional arguments for String.format: 1 is cores, 2 the rule text, 3 the debug output.
        // For example "threads=%1$d" with 4 cores yields "threads=4"; a format naming a fourth
        // index throws MissingFormatArgumentException.
        final Object[] args = new Object[] {
            getCores(),
            econf.formatRules(getRule()),
            debugOutput != null ? debugOutput : "-",
        };
        return String.format(conf, args);
    }

    public Collection<String> getStartParameters(String debugOutput) {
        // Preset arguments come first, then extra ones, both run through formatParameters, so
        // extra arguments may use the same placeholders.
        List<String> res = new ArrayList();
        for (String cmdLine : econf.getCommandArgs()) {
            res.add(formatParameters(cmdLine, debugOutput));
        }

        if (extraCmdLine != null) {
            for (String cmdLine : extraCmdLine) {
                res.add(formatParameters(cmdLine, debugOutput));
            }
        }

        return res;
    }

    public List<String> getConfig(String debugOutput) {
        List<String> res = new ArrayList();
        // For example "kgs-rules %2$s\n" becomes "kgs-rules " followed by the rule text and a
        // newline.
        for (String cmdLine : econf.getConfigArgs()) {
            res.add(formatParameters(cmdLine, debugOutput));
        }

        return res;
    }

    // Set the number of cores used for move computation
    public void setMoveComputationlimits(int coreCount) {
        // Affects later calls to formatParameters and getEngineSettings.
        cores = coreCount;
    }

    public EngineType getType() {
        return econf.type;
    }

    public void setRule(GameRule rule) {
        this.rule = rule;
    }

    // Name of the engine configuration
    public String getName() {
        return econf.name;
    }

    public EngineConfig getConfig() {
        return econf;
    }

    /**
     * Return path to engine process to start.
     */
    public String getEnginePath(String instanceId) {
        // instanceId is not used; path and socket share the same location field.
        return engineLocation;
    }

    public String getEngineSocket() {
        return engineLocation;
    }

    public int getCores() {
        return cores;
    }

    public GameRule getRule() {
        return rule;
    }

    public EngineInterface createEngineInterface(Writer err) throws IOException {
        switch (getType()) {
            // Both GTP kinds share the session code below; the fall-through is deliberate.
            case GTP_SOCKET:
                // Intentional
            case GTP_PROCESS: {
                GtpGameSession session = new GtpGameSession();
                // The session is started before it is returned.
                session.startSession(this, err);
                return session;
            }
            case IN_PROCESS:
                try {
                    // The class named by engineLocation needs a public no-argument constructor;
                    // any reflection failure is rethrown as IOException so callers handle one
                    // exception type.
                    Class<?> clazz = Class.forName(engineLocation);
                    Constructor ctor = clazz.getConstructor();
                    return (EngineInterface)ctor.newInstance();
                }
                catch (ReflectiveOperationException | SecurityException | IllegalArgumentException ex) {
                    throw new IOException(ex);
                }
            default:
                // Reached only for types other than the three listed.
                return null;
        }
    }

    public Map<String,String> getEngineSettings() {
        Map<String,String> settings = new HashMap();

        // The single entry reports the core count as a decimal string.
        settings.put("moveCoresMax", Integer.toString(cores));
        return settings;
    }

}
