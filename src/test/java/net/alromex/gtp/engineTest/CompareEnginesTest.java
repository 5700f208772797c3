/*
 * Runs CompareEngines in its own JVM on a JSON configuration it writes to a temporary directory.
 * Engine A is RunGtp, started with the current java and class path, and engine B is the program at
 * /usr/games/gnugo. The checks read the files that CompareEngines writes under testName in path:
 * the status .dat, the -summary.dat and -res.dat records, and a wire log of what was sent to
 * engine B.
 */
package net.alromex.gtp.engineTest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.concurrent.TimeUnit;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.alromex.engine.MatchStatus;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.parser.GameIOConfig;
import net.alromex.sgf.parser.SGFReader;

/**
 * RunGtp against GNU Go (Debian package gnugo) on 9x9, as a user runs it.
 */
class CompareEnginesTest {
    /**
     * The running JVM's java binary and class path, so child processes load the same classes as
     * the test.
     */
    static final String JAVA = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    static final String CP = System.getProperty("java.class.path");

    /**
     * The configuration entry holds an id, a display name, the executable as location and its
     * arguments as the cmd array.
     */
    static JsonObject engine(String id, String name, String location, String... cmd) {
        JsonObject e = new JsonObject();
        e.addProperty("id", id);
        e.addProperty("name", name);
        e.addProperty("location", location);
        JsonArray c = new JsonArray();
        for (String s : cmd) {
            c.add(s);
        }
        e.add("cmd", c);
        return e;
    }

    /**
     * Each entry plays one game in a series; aPlaysBlack decides which engine takes black. The
     * moveTimeSettings text is passed through as it stands.
     */
    static JsonObject settings(boolean aPlaysBlack) {
        JsonObject s = new JsonObject();
        s.addProperty("aPlaysBlack", aPlaysBlack);
        s.addProperty("boardSize", 9);
        s.addProperty("hc", 0);
        s.addProperty("komi", 7);
        JsonObject t = new JsonObject();
        t.addProperty("moveTimeSettings", "0,1,1");
        s.add("settings", t);
        return s;
    }

    static String run(File cfg) throws Exception {
        Process p = new ProcessBuilder(JAVA, "-cp", CP, CompareEngines.class.getName(), cfg.getPath())
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // All of stdout is read before waiting. readAllBytes returns only at end of stream, and
        // draining first keeps the child from blocking on a full pipe.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(p.waitFor(120, TimeUnit.SECONDS));
        assertEquals(0, p.exitValue());
        return out;
    }

    @Test
    void playsTheSeriesRecordsItAndContinues(@TempDir Path dir) throws Exception {
        JsonObject cfg = new JsonObject();
        cfg.addProperty("testName", "hactar-gnugo");
        cfg.addProperty("path", dir.toString());
        JsonArray s = new JsonArray();
        s.add(settings(true));
        s.add(settings(false));
        cfg.add("settings", s);
        cfg.add("engineA", engine("gtpgeneric", "HactarBot", JAVA,
                "-cp", CP, "net.alromex.gtp.engine.basic.RunGtp", "50", "50"));
        cfg.add("engineB", engine("gnugo", "GNU Go", "/usr/games/gnugo", "--level", "1"));
        File cfgFile = dir.resolve("cfg.json").toFile();
        Files.writeString(cfgFile.toPath(), cfg.toString());

        String out = run(cfgFile);
        File dat = dir.resolve("hactar-gnugo.dat").toFile();
        MatchStatus ms = new Gson().fromJson(Files.readString(dat.toPath()), MatchStatus.class);
        // Two settings entries give two games; the stats cells [0][0][0] and [0][0][1] hold one
        // game each.
        assertEquals(2, ms.getGames());
        assertEquals(0, ms.getFailed());
        assertEquals(1, ms.getStats()[0][0][0].getGames());
        assertEquals(1, ms.getStats()[0][0][1].getGames());
        List<String> summary = Files.readAllLines(dir.resolve("hactar-gnugo-summary.dat"));
        // One summary line per game, and each line must also appear on stdout.
        assertEquals(2, summary.size());
        assertTrue(out.contains(summary.get(0)) && out.contains(summary.get(1)), out);
        String games = Files.readString(dir.resolve("hactar-gnugo-res.dat"));
        // Splitting on "RE[" gives one more part than there are result properties: two results
        // make three parts.
        assertEquals(2, games.split("RE\\[").length - 1);
        // Each engine name appears as black once, because the two entries swap colors.
        assertTrue(games.contains("PB[HactarBot]") && games.contains("PB[GNU Go]"));

        // A second run with the same configuration adds to the saved status and records: games go
        // from 2 to 4.
        run(cfgFile);
        ms = new Gson().fromJson(Files.readString(dat.toPath()), MatchStatus.class);
        assertEquals(4, ms.getGames());
        assertEquals(4, Files.readString(dir.resolve("hactar-gnugo-res.dat")).split("RE\\[").length - 1);
    }

    @Test
    void recordsTheMovesSentOnTheWire(@TempDir Path dir) throws Exception {
        Path tee = dir.resolve("gnugo-tee.sh");
        // The wrapper copies everything sent to engine B into wire.txt, then passes it on to the
        // program with the same arguments. The script must be executable to be launched as
        // location.
        Files.writeString(tee, "#!/bin/sh\ntee " + dir.resolve("wire.txt") + " | /usr/games/gnugo \"$@\"\n");
        tee.toFile().setExecutable(true);
        JsonObject cfg = new JsonObject();
        cfg.addProperty("testName", "wire");
        cfg.addProperty("path", dir.toString());
        JsonArray s = new JsonArray();
        s.add(settings(true));
        cfg.add("settings", s);
        cfg.add("engineA", engine("gtpgeneric", "HactarBot", JAVA,
                "-cp", CP, "net.alromex.gtp.engine.basic.RunGtp", "50", "50"));
        cfg.add("engineB", engine("gnugo", "GNU Go", tee.toString(), "--level", "1"));
        File cfgFile = dir.resolve("cfg.json").toFile();
        Files.writeString(cfgFile.toPath(), cfg.toString());
        run(cfgFile);

        List<String> wire = new ArrayList<>();
        // With A playing black, every "play b" line sent to B carries A's move, and the group
        // captures its vertex.
        Matcher m = Pattern.compile("play b (\\S+)").matcher(Files.readString(dir.resolve("wire.txt")));
        while (m.find()) {
            wire.add(m.group(1));
        }
        Game g = SGFReader.readGames(new StringReader(Files.readString(dir.resolve("wire-res.dat"))),
                new GameIOConfig()).get(0);
        List<String> record = new ArrayList<>();
        // Walks the main line of the recorded game and collects black moves as GTP vertices, for
        // comparison in order with the wire log.
        for (Node n : Game.getLinearSequence(g.getRootNode())) {
            if (n.getBoardMove() != null && n.getBoardMove().getColor() == 1) {
                record.add(n.getBoardMove().getPosition().toGtpPos(g));
            }
        }
        // More than five moves rules out a trivially short game where both lists could be empty.
        assertTrue(wire.size() > 5, wire.toString());
        assertEquals(wire, record);
    }
}
