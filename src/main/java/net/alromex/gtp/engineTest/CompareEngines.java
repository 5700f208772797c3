/*
 * Runs a match between two configured engines and records the outcome. start reads a JSON config,
 * registers both engine settings by id, and hands the engine lists, game settings and any saved
 * match status to EngineMatch. While playing, EngineMatch calls back into createGame and
 * createInterface, which look up an engine by id and launch a fresh instance. Each scored game is
 * appended as SGF to a results file. Afterwards the status is saved and statistics are printed to
 * stdout and to a summary file.
 */
package net.alromex.gtp.engineTest;

import com.google.gson.Gson;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.extern.java.Log;

import net.alromex.engine.EngineAutoGame;
import net.alromex.engine.EngineExtraResponseInfo;
import net.alromex.engine.EngineInterface;
import net.alromex.engine.EngineInterfaceProxy;
import net.alromex.engine.EngineMatch;
import net.alromex.engine.EngineSessionListener;
import net.alromex.engine.MatchStatus;
import net.alromex.gtp.engine.EngineInstance;
import net.alromex.sgf.Game;
import net.alromex.sgf.parser.GameIOConfig;
import net.alromex.sgf.parser.SGFWriter;

/**
 * This class runs two 'engines' against each other to compare their performance.
 */
@Log
public class CompareEngines implements EngineMatch.InterfaceFactory {
    /**
     * Holds the engine lists, game settings and match status set up in start; createGame delegates
     * to it.
     */
    EngineMatch match = new EngineMatch();
    /**
     * Keyed by engine id: addEngine writes it and createInterface reads it. If both engines share
     * an id, the second registration replaces the first.
     */
    HashMap<String, EngineSettings> engines = new HashMap<>();

    protected static Gson gson = new Gson();

    @Data
    @AllArgsConstructor
    @NoArgsConstructor(force = true)
    static class EngineSettings {
        private final String id;
        private final String name;
        private final String location;
        private final List<String> cmd;
        private final Map<String,String> settings;

        /**
         * Each call builds a new EngineInstance, so every interface created for a game gets its
         * own instance.
         */
        EngineInstance createEngine() {
            return new EngineInstance(getId(), getLocation(), getCmd());
        }
    }

    @Data
    static class Config {
        private String testName;
        private String testDocumentFile;
        private int games;
        private String path;
        private List<EngineMatch.GameSettings> settings;
        private EngineSettings engineA, engineB;
    }

    @Data
    static class LogWriter extends Writer {
        private EngineSessionListener listener;

        @Override
        public void write(char[] cbuf, int off, int len) throws IOException {
            // Reading the field once means the null check and the call use the same listener.
            EngineSessionListener lst = listener;
            if (lst != null) {
                Map<String, String> ext = new HashMap<>();
                String msg = new String(cbuf, off, len);
                ext.put("log", msg);
                lst.engineOther(new EngineExtraResponseInfo(true, ext));
            }
        }

        @Override
        public void flush() throws IOException {

        }

        @Override
        public void close() throws IOException {

        }
    }

    @Override
    public Game createGame(EngineMatch.GameSettings s) throws IOException {
        return match.createGame(s);
    }

    @Override
    public EngineInterface createInterface(
            EngineMatch.EngineInfo ei, EngineMatch.GameSettings s, Game g, int color)
            throws IOException
    {
        LogWriter logWriter = new LogWriter();
        // The id must match one registered through addEngine, or engineSettings is null and the
        // next line throws.
        EngineSettings engineSettings = engines.get(ei.getId());
        EngineInstance session = engineSettings.createEngine();
        // The engine's stderr reaches whoever listens to the session.
        EngineInterface proxy = new EngineInterfaceProxy(session.createEngineInterface(logWriter)) {
            @Override
            public void setSessionListener(EngineSessionListener sessionListener) {
                super.setSessionListener(sessionListener);
                logWriter.setListener(sessionListener);
            }
        };
        // The color is passed as a decimal string. The game settings must contain
        // "moveTimeSettings", or toString throws on null.
        Map<String,String> conf = new HashMap<>();
        conf.put("color", Integer.toString(color));
        conf.put("moveTimeSettings", s.getSettings().get("moveTimeSettings").toString());

        // The proxy is initialised with the game and this config before EngineMatch receives it.
        proxy.sessionInit(g, conf);
        return proxy;
    }

    /**
     * The reader is closed by try-with-resources. FileNotFoundException propagates to the caller,
     * and start relies on that to detect a first run.
     */
    public <T> T readJson(File f, Class<T> cl) throws IOException {
        try (FileReader fr = new FileReader(f)) {
            return gson.fromJson(fr, cl);
        }
    }

    /**
     * Overwrites the file and serialises using the object's runtime class.
     */
    public void writeJson(File f, Object d) throws IOException {
        try (JsonWriter jw = new JsonWriter(new FileWriter(f))) {
            gson.toJson(d, d.getClass(), jw);
        }
    }

    void addEngine(EngineSettings e) {
        engines.put(e.getId(), e);
    }

    public void start(String[] args) throws IOException {
        // With no arguments, args[0] throws ArrayIndexOutOfBoundsException before anything runs.
        Config config = readJson(new File(args[0]), Config.class);
        // For example, path "out" and testName "t1" give out/t1.dat, out/t1-res.dat and
        // out/t1-summary.dat.
        File statusFile = new File(config.getPath(),
                String.format("%s.dat", config.getTestName()));
        File resultsFile = new File(config.getPath(),
                String.format("%s-res.dat", config.getTestName()));
        File summaryFile = new File(config.getPath(),
                String.format("%s-summary.dat", config.getTestName()));

        File testDocFile = config.getTestDocumentFile() != null ? new File(config.getTestDocumentFile()) : null;
        EngineSettings ea = config.engineA;
        EngineSettings eb = config.engineB;
        addEngine(ea);
        addEngine(eb);

        match.setEnginesA(List.of(new EngineMatch.EngineInfo(ea.getId(), ea.getName(), ea.getSettings())));
        match.setEnginesB(List.of(new EngineMatch.EngineInfo(eb.getId(), eb.getName(), eb.getSettings())));

        match.setGameSettings(config.settings);

        try {
            // A saved status file lets a rerun continue from the stored match status; otherwise a
            // fresh status is built for this match.
            match.setMstat(readJson(statusFile, MatchStatus.class));
        } catch (FileNotFoundException fnf) {
            match.setMstat(new MatchStatus(match));
        }

        List<EngineMatch.MatchSpec> matches =
                match.createMatch(match.getGameSettings(), 0, 0);
        try {
            List<EngineAutoGame.AutoGameResult> result = match.playGames(matches, this, res -> {
                // Each scored game is appended to the results file as SGF.
                if (res != null) {
                    // Append mode keeps games written by earlier runs of the same test.
                    try (Writer w = new FileWriter(resultsFile, true)) {
                        new SGFWriter().writeGame(w, res.getSgfGame().writeGame(), new GameIOConfig());
                    }
                }
            });
            for (EngineAutoGame.AutoGameResult result1 : result) {
            }
            // The status is written only after playGames returns, so games from a run that throws
            // are not recorded there.
            writeJson(statusFile, match.getMstat());
            EngineMatch.GameSettings[] gs = config.settings.toArray(new EngineMatch.GameSettings[0]);
            match.getMstat().printStat(System.out, gs);
            try (PrintStream ps = new PrintStream(summaryFile)) {
                match.getMstat().printStat(ps, gs);
            }
        } catch (Exception ex) {
            // Failures while playing or writing results are printed here and not rethrown, so main
            // returns normally.
            ex.printStackTrace();
        }
    }

    public static void main(String[] args) {
        try {
            new CompareEngines().start(args);
        }catch(IOException ex) {
            // Only IOExceptions thrown before the match starts, such as reading the config or the
            // status file, reach here.
            ex.printStackTrace();
        }
    }
}
