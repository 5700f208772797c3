package net.alromex.util;

import java.io.File;

/**
 * One container that {@link FilesystemIterator} walks: a directory or an archive. A prototype
 * (made with no directory) only tests entries with isValid and creates the container for them.
 */
public abstract class FilesystemDirectory<R> {
    public abstract boolean isValid(File f);

    public abstract FilesystemDirectory<R> create(File f);

    /**
     * Lists the entries; called once before the first next.
     */
    public abstract void find();

    /**
     * @return the next result, or null when the container has no more
     */
    public abstract R next(FilesystemIterator<R> iter);

    public abstract File getDir();
}
