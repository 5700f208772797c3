package net.alromex.database.memcache;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import lombok.Getter;

import net.alromex.database.GameDatabaseError;
import net.alromex.sgf.Game;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.search.engine.SearchGameSource;
import net.alromex.sgf.util.GameData;
import net.alromex.sgf.util.GameIdentity;

/**
 * Games held in memory as a search source. Each game D is handed to the search with the identity
 * R that the given function gives it.
 */
public class MemCacheSource<D extends GameData, R extends GameIdentity> implements SearchGameSource<R> {

    @Getter
    private final List<D> games;
    private final Function<? super D, ? extends R> identity;
    private final AtomicInteger next = new AtomicInteger();

    public MemCacheSource(Collection<? extends D> games, Function<? super D, ? extends R> identity) {
        this.games = Collections.unmodifiableList(new ArrayList<>(games));
        this.identity = identity;
    }

    /**
     * Every game of the SGF files (*.sgf) of a folder, the files in name order.
     */
    public static MemCacheSource<CachedGame, CachedGame> readFolder(File dir) throws GameDatabaseError {
        File[] files = dir.listFiles((d, name) -> name.toLowerCase().endsWith(".sgf"));
        if (files == null) {
            throw new GameDatabaseError("Not a folder: " + dir, null);
        }
        Arrays.sort(files);
        List<CachedGame> list = new ArrayList<>();
        for (File f : files) {
            SGFFile sgf = new SGFFile();
            try {
                sgf.readFile(f);
            } catch (Exception ex) {
                throw new GameDatabaseError("Cannot read " + f, ex);
            }
            for (int i = 0; i < sgf.getGameCount(); i++) {
                list.add(new CachedGame(f, i, sgf.getGame(i)));
            }
        }
        return new MemCacheSource<>(list, g -> g);
    }

    @Override
    public void startSearch() {
        next.set(0);
    }

    @Override
    public int getGameCount() {
        return games.size();
    }

    @Override
    public SourceGame<R> nextGame() {
        int i = next.getAndIncrement();
        if (i >= games.size()) {
            return null;
        }
        D d = games.get(i);
        return new SourceGame<>(identity.apply(d), d.getGame());
    }

    /**
     * A game read from an SGF file: the file, the game's index in it and the game.
     */
    @Getter
    public static class CachedGame implements GameData, GameIdentity {
        private final File file;
        private final int index;
        private final Game game;

        public CachedGame(File file, int index, Game game) {
            this.file = file;
            this.index = index;
            this.game = game;
        }

        /**
         * The file name, followed by "#n" for the n-th game from the second one on.
         */
        @Override
        public String getGameName() {
            return index == 0 ? file.getName() : file.getName() + "#" + (index + 1);
        }

        @Override
        public String toString() {
            return getGameName();
        }
    }
}
