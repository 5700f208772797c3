/*
 * Walks a set of root files and directories and produces one result per file found, optionally
 * treating zip archives as containers whose entries are visited too. Pending containers wait in a
 * deque: the Iterator methods drain it on the caller's thread through findNext, while forEach
 * hands each container to a fixed thread pool and waits on a lock-guarded counter until all are
 * done. A shared set of absolute paths keeps any container from being processed twice. Subclasses
 * turn files and zip entries into results through the two abstract methods.
 */
package net.alromex.util;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.extern.java.Log;

@Log
public abstract class FilesystemIterator<R> implements Iterator<R> {
    private FileFilter filter;
    /**
     * Instances with a null dir, used only for isValid and create; the first match wins, so
     * FileDirEntry is tested before ZipDirEntry and before anything from addContainer.
     */
    private List<FilesystemDirectory<R>> prototypes = new ArrayList<>();
    private final Set<File> visited = ConcurrentHashMap.newKeySet();
    /**
     * Root directories are appended, but queueDir pushes to the front and findNext polls the
     * front, so the most recently found container is processed next.
     */
    private final ArrayDeque<FilesystemDirectory<R>> dirQueue = new ArrayDeque<>();
    @Setter
    @Getter
    private int threads;
    private Lock lock;
    private Condition doneCond;
    /**
     * Containers submitted to the executor and not yet finished, guarded by lock; forEach returns
     * once it reaches zero.
     */
    private int waitingDirs;
    private ExecutorService executor;
    private Consumer<R> listener;

    /**
     * A root "a.zip" becomes a ZipDirEntry only when zip is true; a plain file root that no
     * prototype accepts is dropped, and containers added later through addContainer are not
     * applied to roots.
     */
    public FilesystemIterator(List<File> roots, FileFilter filt, boolean zip) {
        this.filter = filt;
        prototypes.add(new FileDirEntry(null));
        if (zip) {
            prototypes.add(new ZipDirEntry(null));
        }
        for (var f : roots) {
            if (f.isDirectory()) {
                dirQueue.add(new FileDirEntry(f));
            } else {
                for (var dr : prototypes) {
                    if (dr.isValid(f)) {
                        queueDir(dr.create(f));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Appended after the built-in prototypes, so it only claims files that neither built-in
     * accepts; call it before iterating.
     */
    public void addContainer(FilesystemDirectory<R> d) {
        prototypes.add(d);
    }

    protected abstract R getFileData(File root, File f);

    protected abstract R getZipFileData(ZipFile zipFile, ZipEntry zipEntry);

    private FilesystemDirectory<R> currentDir;

    private R nextValue;

    /**
     * The value found here is cached so the following next returns it instead of searching again.
     */
    @Override
    public boolean hasNext() {
        if (nextValue != null) {
            return true;
        }

        nextValue = findNext();

        return nextValue != null;
    }

    @Override
    public R next() {
        var result = nextValue;
        nextValue = null;

        if (result != null) {
            return result;
        }

        return findNext();
    }

    /**
     * threads must be set above zero first, since newFixedThreadPool rejects other counts; cons
     * may be called from several pool threads at once.
     */
    public void forEach(Consumer<R> cons) {
        listener = cons;
        lock = new ReentrantLock();
        doneCond = lock.newCondition();
        // Assigned before any submission so that queueDir, called from workers, submits new
        // containers instead of queuing them.
        executor = Executors.newFixedThreadPool(getThreads());
        List<FilesystemDirectory<R>> all = new ArrayList<>();
        all.addAll(dirQueue);
        dirQueue.clear();
        for (var d : all) {
            execute(d);
        }
        lock.lock();
        try {
            // Wait until every submitted directory has been processed
            while (waitingDirs > 0) {
                doneCond.awaitUninterruptibly();
            }
        } finally {
            lock.unlock();
        }
        // Reached only after the counter hits zero, so no task is still running.
        executor.shutdownNow();
    }

    protected void queueDir(FilesystemDirectory<R> dir) {
        if (executor != null) {
            execute(dir);
        } else {
            dirQueue.addFirst(dir);
        }
    }

    private void execute(FilesystemDirectory<R> dir) {
        // As in findNext, a directory is processed only the first time its absolute path is seen.
        if (!visited.add(dir.getDir().getAbsoluteFile())) {
            return;
        }
        // Incremented before submitting, and a worker submits its children before its own
        // decrement in finally, so the count cannot reach zero while work remains.
        lock.lock();
        try {
            waitingDirs++;
        } finally {
            lock.unlock();
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // next calls queueDir for subdirectories and archives, which submits them from
                    // this worker thread.
                    dir.find();
                    while (true) {
                        R result = dir.next(FilesystemIterator.this);
                        if (result == null) {
                            return;
                        }
                        listener.accept(result);
                    }
                } catch (Throwable t) {
                    log.log(Level.SEVERE, "Exception in recursive directory processing", t);
                } finally {
                    lock.lock();
                    try {
                        waitingDirs--;
                        if (waitingDirs == 0) {
                            doneCond.signalAll();
                        }
                    } finally {
                        lock.unlock();

                    }
                }
            }
        });

    }

    /**
     * Drains the current container, then pops containers off the deque front, skipping visited
     * paths and calling find once per container; returns null once the deque is empty.
     */
    private R findNext() {
        R result = null;
        while (true) {
            if (currentDir != null) {
                result = currentDir.next(this);
                if (result != null) {
                    break;
                }
                currentDir = null;
            }

            // Take the next not yet visited directory from the queue
            while (currentDir == null) {
                FilesystemDirectory<R> nxt = dirQueue.pollFirst();
                if (nxt == null) {
                    break;
                }
                if (visited.add(nxt.getDir().getAbsoluteFile())) {
                    currentDir = nxt;
                    currentDir.find();
                }
            }

            if (currentDir == null) {
                break;
            }
        }

        return result;
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    class FileDirEntry extends FilesystemDirectory<R> {
        private final File dir;
        private List<File> currentListing;

        @Override
        public boolean isValid(File d) {
            return d.isDirectory();
        }

        @Override
        public FilesystemDirectory<R> create(File f) {
            return new FileDirEntry(f);
        }


        @Override
        public void find() {
            // Anything a prototype accepts passes, so directories and archives are kept whatever
            // filter says; otherwise filter decides, or only regular files pass when it is null.
            var lst = getDir().listFiles(new FileFilter() {
                @Override
                public boolean accept(File f) {
                    for (var dr : prototypes) {
                        if (dr.isValid(f)) {
                            return true;
                        }
                    }
                    if (filter != null) {
                        return filter.accept(f);
                    }
                    return f.isFile();
                }
            });
            // listFiles gives null on an I/O error, leaving currentListing null so next yields
            // nothing.
            if (lst != null) {
                currentListing = new ArrayList<File>(Arrays.asList(lst));
            }
        }


        @Override
        public R next(FilesystemIterator<R> iter) {
            R result = null;
            // Directories and prototype matches are queued rather than returned, non-regular files
            // are skipped, and a null from getFileData also moves on to the next file.
            outer: while (result == null) {
                File f = next();
                if (f == null) {
                    return null;
                }
                if (f.isDirectory()) {
                    queueDir(new FileDirEntry(f));
                    continue;
                }

                for (var dr : prototypes) {
                    if (dr.isValid(f)) {
                        queueDir(dr.create(f));
                        continue outer;
                    }
                }
                if (!f.isFile()) {
                    continue;
                }

                result = getFileData(getDir(), f);
            }
            return result;

        }

        /**
         * Removing from the end is constant time but visits the listing in reverse order.
         */
        File next() {
            if (currentListing != null && !currentListing.isEmpty()) {
                return currentListing.remove(currentListing.size() - 1);
            }
            return null;
        }

    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    class ZipDirEntry extends FilesystemDirectory<R> {
        private final File dir;


        private ZipFile currentZip;

        Enumeration<? extends ZipEntry> zipEntries;

        @Override
        public boolean isValid(File d) {
            return d.isFile() && d.getName().toLowerCase().endsWith(".zip");
        }

        @Override
        public FilesystemDirectory<R> create(File f) {
            return new ZipDirEntry(f);
        }

        @Override
        public void find() {
            try {
                // If opening fails, zipEntries stays null and next reports no entries.
                currentZip = new ZipFile(getDir());
                zipEntries = currentZip.entries();
            } catch (IOException ex) {
                log.log(Level.WARNING, "zip", ex);
            }
        }

        @Override
        public R next(FilesystemIterator<R> iter) {
            if (zipEntries != null && zipEntries.hasMoreElements()) {
                return iter.getZipFileData(currentZip, zipEntries.nextElement());
            }
            // The archive is closed once its entries are exhausted; close errors are ignored.
            if (currentZip != null) {
                try {
                    currentZip.close();
                } catch (IOException e) {
                }
            }
            zipEntries = null;

            return null;
        }
    }
}
