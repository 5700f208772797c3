/*
 * Provides static helpers that read whole streams, files and readers into byte arrays or strings
 * and write them back. They also gzip-compress and decompress byte data, map JSON files to and
 * from objects through one shared Gson instance, and load or store Properties files. The
 * single-unit read loops stop when read returns a negative value and treat an EOFException the
 * same way. Text is read and written through FileReader, FileWriter and InputStreamReader, which
 * use the platform default charset. Stream copies go through writeStreamNoClose, and
 * writeStreamClose adds closing of both ends.
 */
package net.alromex.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.MalformedInputException;
import java.nio.charset.UnmappableCharacterException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import lombok.extern.java.Log;

@Log
public class StreamUtil {
    /**
     * Shared by every JSON read and write here; Gson instances are thread-safe, so concurrent
     * callers can reuse this one.
     */
    static Gson gson = new Gson();

    /**
     * Reads one byte per call until end of data and leaves the stream open; an empty stream yields
     * an empty array. Wrap unbuffered streams in a BufferedInputStream to avoid a native call per
     * byte.
     */
    public static byte[] readStream(InputStream in) throws IOException {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        int ch;
        while (true) {
            // Resetting ch before each read makes an EOFException end the loop instead of writing
            // the previous byte again.
            ch = -1;
            try {
                ch = in.read();
            } catch (EOFException ignored) {

            }
            if (ch < 0) break;
            bao.write(ch);
        }
        return bao.toByteArray();
    }

    /**
     * The finally closes the stream even when reading fails, and any exception from readStream
     * still propagates.
     */
    public static byte[] readStreamClose(InputStream in) throws IOException {
        try {
            return readStream(in);
        } finally {
            in.close();
        }
    }

    public static byte[] readFile(File f) throws IOException {
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(f));
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            int ch;
            while (true) {
                ch = -1;
                try {
                    ch = in.read();
                } catch (EOFException ignored) {

                }
                if (ch < 0) break;
                bao.write(ch);
            }
            return bao.toByteArray();
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    public static void writeFile(File f, byte[] data) throws IOException {
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(f))) {
            out.write(data);
        }
    }

    /**
     * Both the new file stream and the given input stream are closed once the copy ends.
     */
    public static void writeFile(File f, InputStream data) throws IOException {
        writeStreamClose(new FileOutputStream(f), data);
    }

    /**
     * Both streams are closed even when the copy throws; close errors are swallowed so the copy's
     * exception is the one propagated. After a good copy, an error closing out (such as a failed
     * flush) is thrown, since the data may not all be written.
     */
    public static void writeStreamClose(OutputStream out, InputStream data) throws IOException {
        boolean copied = false;
        try {
            writeStreamNoClose(out, data);
            copied = true;
        } finally {
            try {
                if (data != null)
                    data.close();
            } catch (IOException ignored) {

            }
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
                if (copied)
                    throw e;
            }
        }
    }

    /**
     * Reads the file as default-charset text, then maps it to c; JSON syntax errors are rethrown
     * as IOException so callers handle a single exception type.
     */
    public static <T> T readFile(File f, Class<T> c) throws IOException {
        try {
            String d = readFileString(f);
            return gson.fromJson(d, c);
        } catch (JsonSyntaxException e) {
            throw new IOException(e);
        }
    }

    public static <T> T readFile(String f, Class<T> c) throws IOException {
        try {
            return readFile(new File(f), c);
        } catch (JsonSyntaxException e) {
            throw new IOException(e);
        }
    }

    public static void writeStreamNoClose(OutputStream out, InputStream data) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        // Copies in 1024-byte chunks and does not flush or close either stream, so the caller owns
        // both.
        while ((bytesRead = data.read(buffer)) > 0) {
            out.write(buffer, 0, bytesRead);
        }
    }

    public static void writeJsonFile(File f, Object obj) throws IOException {
        writeFile(f, gson.toJson(obj));
    }

    public static void writeJsonFile(File f, Object obj, Type t) throws IOException {
        writeFile(f, gson.toJson(obj, t));
    }

    /**
     * Decodes with the platform default charset and does not close the stream.
     */
    public static String readStreamString(InputStream in) throws IOException {
        return readReader(new InputStreamReader(in));
    }

    public static String readReader(Reader in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int ch;
        while (true) {
            ch = -1;
            try {
                ch = in.read();
            } catch (EOFException e) {
            }
            if (ch < 0) break;
            // Characters outside the basic plane arrive as two surrogate chars and are appended in
            // order, so the string stays intact.
            sb.append((char) ch);
        }
        return sb.toString();
    }

    public static String readFileString(File f) throws IOException {
        FileReader fr = null;
        try {
            fr = new FileReader(f);
            return readReader(fr);
        } finally {
            if (fr != null)
                fr.close();
        }
    }

    /**
     * FileWriter truncates an existing file before writing.
     */
    public static void writeFile(File f, String val) throws IOException {
        FileWriter fr = null;
        try {
            fr = new FileWriter(f);
            fr.write(val);
        } finally {
            if (fr != null)
                fr.close();
        }
    }

    public static byte[] compress(byte[] content, int assumeLength) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(assumeLength);
        // try-with-resources closes the gzip stream before out is read at the return, which writes
        // the gzip trailer; reading out inside the block would give truncated data.
        try (GZIPOutputStream gzipOutputStream = new GZIPOutputStream(out)) {
            gzipOutputStream.write(content);
        } catch (IOException e) {
            log.log(Level.WARNING,"GZIP compress error",e);
            // Failures are logged and reported as null rather than thrown, so callers must check
            // for null.
            return null;
        }
        return out.toByteArray();
    }

    public static byte[] compress(byte[] content) {
        // The buffer size is only a starting capacity guess: for 300 bytes it is 10 + 300 / 3 =
        // 110, and the buffer grows if needed.
        return compress(content,10+content.length / 3);
    }

    public static byte[] compressedStream(InputStream in, int assumeLength) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(assumeLength);
        // As in compress, the output bytes are taken only after the gzip stream closes and writes
        // its trailer.
        try (GZIPOutputStream gzipOutputStream = new GZIPOutputStream(out)) {
            CopyStream.copy(in, gzipOutputStream);
        }
        return out.toByteArray();
    }

    public static byte[] compressedFile(File f, int assumeLength) throws IOException {
        try (InputStream in = new BufferedInputStream(new FileInputStream(f))) {
            return compressedStream(in, assumeLength);
        }
    }

    public static byte[] decompress(byte[] contentBytes, int offset, int length) {
        try {
            // The compressed length is used only as a first capacity, and the buffer grows to fit
            // the decompressed data.
            ByteArrayOutputStream out = new ByteArrayOutputStream(length);
            try (GZIPInputStream gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(contentBytes, offset, length))) {
                CopyStream.copy(gzipInputStream, out);
                return out.toByteArray();
            }
        } catch (IOException e) {
            log.log(Level.WARNING,"GZIP decompress error", e);
            // A corrupt header or truncated data ends up here as null instead of an exception.
            return null;
        }
    }

    /**
     * Unlike decompress, errors propagate, and out is left open for the caller.
     */
    public static void decompressToStream(OutputStream out, byte[] contentBytes, int offset, int length) throws IOException {
        try (GZIPInputStream gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(contentBytes, offset, length))) {
            CopyStream.copy(gzipInputStream, out);
        }
    }

    public static void decompressToFile(File f, byte[] contentBytes, int offset, int length) throws IOException {
        // The file stream is flushed and closed here, after decompression finishes.
        try(OutputStream out = new BufferedOutputStream(new FileOutputStream(f))) {
            decompressToStream(out,contentBytes,offset,length);
        }
    }

    public static void loadProperties(Properties prop, File f) throws IOException {
        try(FileReader rdr = new FileReader(f)) {
            prop.load(rdr);
        } catch (MalformedInputException | UnmappableCharacterException mi) {
            // Fall back to the ISO-8859-1 byte stream loader
            prop.clear();
            try(InputStream in = new FileInputStream(f)) {
                prop.load(in);
            }
        }
    }

    public static void storeProperties(Properties prop, File f, String comment) throws IOException {
        // Writes with the default charset and overwrites any existing file.
        try (FileWriter wrt = new FileWriter(f)) {
            prop.store(wrt,comment);
        }
    }

}
