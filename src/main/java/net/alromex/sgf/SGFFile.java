package net.alromex.sgf;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import net.alromex.sgf.parser.GameIOConfig;
import net.alromex.sgf.parser.SGFReadError;
import net.alromex.sgf.parser.SGFReader;
import net.alromex.sgf.parser.SGFWriter;

/**
 * The games of one SGF file.
 */
public class SGFFile {

    /**
     * The file read, and written by writeFile; null for games not read from a file.
     */
    @Getter
    @Setter
    private File file;

    private final List<Game> games = new ArrayList<>();

    public SGFFile() {
    }

    /**
     * A file of one game, not yet saved anywhere.
     */
    public SGFFile(Game g) {
        addGame(g);
    }

    public int getGameCount() {
        return games.size();
    }

    public Game getGame(int index) {
        return games.get(index);
    }

    /**
     * Appends a game to the file, such as a variation made into a game of its own.
     */
    public void addGame(Game g) {
        games.add(g);
        g.setSGFFile(this);
    }

    /**
     * Takes a game out of the file, such as the undo of a variation made into a game.
     */
    public void removeGame(Game g) {
        games.remove(g);
    }

    /**
     * Reads every game of the file, which replace the games held so far. The bytes are decoded
     * as each game's CA names, or as SGFSettings choose (see SGFReader.readGames); the default
     * charset is the one of SGFSettings.
     */
    public void readFile(File f) throws IOException, SGFReadError {
        Charset dflt = GameIOConfig.findCharset(SGFSettings.getSGFSettings().getCharacterSet());
        if (dflt == null) dflt = StandardCharsets.ISO_8859_1;
        List<Game> read;
        try (Reader in = new BufferedReader(
                new InputStreamReader(new FileInputStream(f), StandardCharsets.ISO_8859_1))) {
            read = SGFReader.readGames(in, new GameIOConfig(dflt));
        }
        games.clear();
        for (Game g : read) {
            addGame(g);
        }
        file = f;
    }

    /**
     * Writes every game back to the file, each in the charset it was read with; a game that
     * has none (made in memory or pasted) is written in UTF-8.
     */
    public void writeFile() throws IOException {
        SGFWriter writer = new SGFWriter();
        try (Writer out = new BufferedWriter(
                new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.ISO_8859_1))) {
            for (Game g : games) {
                GameIOConfig conf = g.getConfig();
                if (conf.getCharset() == null) {
                    conf = new GameIOConfig(StandardCharsets.UTF_8);
                }
                writer.writeGame(out, g.writeGame(), conf);
            }
        }
    }
}
