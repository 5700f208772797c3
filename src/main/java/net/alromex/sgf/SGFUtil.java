package net.alromex.sgf;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import lombok.extern.java.Log;

/**
 * Colour codes (1 black, 2 white, 0 none), the registry of open SGF files, and logging.
 */
@Log
public final class SGFUtil {

    private static final Map<File, SGFFile> openFiles = new HashMap<>();

    private SGFUtil() {
    }

    /**
     * 1 and 2 swap; any other colour stays.
     */
    public static int getAlternateColor(int color) {
        if (color == 1)
            return 2;
        if (color == 2)
            return 1;
        return color;
    }

    public static Integer swapColor(Integer color) {
        return color == null ? null : getAlternateColor(color);
    }

    /**
     * 'B', 'W', or 'E' for no colour.
     */
    public static char getColor2SGF(int color) {
        if (color == 1)
            return 'B';
        if (color == 2)
            return 'W';
        return 'E';
    }

    /**
     * The colour of the first character, 'B' or 'W' in either case; 0 otherwise.
     */
    public static int getSGF2Color(String txt) {
        if (txt == null || txt.isEmpty())
            return 0;
        char c = Character.toUpperCase(txt.charAt(0));
        if (c == 'B')
            return 1;
        if (c == 'W')
            return 2;
        return 0;
    }

    private static File key(File f) {
        try {
            return f.getCanonicalFile();
        } catch (IOException e) {
            return f.getAbsoluteFile();
        }
    }

    /**
     * Registers the file as open at path, or with a null file removes the registration.
     */
    public static synchronized void setOpenFile(File path, SGFFile file) {
        if (file == null)
            openFiles.remove(key(path));
        else
            openFiles.put(key(path), file);
    }

    /**
     * The open SGF file of that path, null when it is not open.
     */
    public static synchronized SGFFile openFileFinder(File path) {
        return openFiles.get(key(path));
    }

    public static void printLog(String msg) {
        log.info(msg);
    }

    public static void printLog(String msg, Exception e) {
        log.log(Level.INFO, msg, e);
    }

    public static void logWarning(String msg, RuntimeException e) {
        log.log(Level.WARNING, msg, e);
    }

    public static void logInternal(String msg, IOException e) {
        log.log(Level.SEVERE, msg, e);
    }
}
