package net.alromex.sgf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

/**
 * A store of string settings by key. A sub-storage is a view of the same store whose keys get
 * the prefix "name."; a word list is kept as one value of lines. The store lives in memory and
 * can be loaded from and stored to a properties file.
 */
public class SettingStorage {

    private final TreeMap<String, String> values;

    private final String prefix;

    public SettingStorage() {
        this(new TreeMap<>(), "");
    }

    private SettingStorage(TreeMap<String, String> values, String prefix) {
        this.values = values;
        this.prefix = prefix;
    }

    /**
     * The view of the keys under name.
     */
    public SettingStorage getSubStorage(String name) {
        return new SettingStorage(values, prefix + name + ".");
    }

    public String getString(String key) {
        return values.get(prefix + key);
    }

    public String getString(String key, String dflt) {
        String v = values.get(prefix + key);
        return v != null ? v : dflt;
    }

    /**
     * A null value removes the key.
     */
    public void setString(String key, String value) {
        if (value == null)
            values.remove(prefix + key);
        else
            values.put(prefix + key, value);
    }

    public boolean isBoolean(String key, boolean dflt) {
        String v = getString(key);
        return v != null ? Boolean.parseBoolean(v) : dflt;
    }

    public void setBoolean(String key, boolean value) {
        setString(key, Boolean.toString(value));
    }

    /**
     * The stored number, dflt when the key is missing or holds no number.
     */
    public Integer getInteger(String key, Integer dflt) {
        String v = getString(key);
        if (v == null)
            return dflt;
        try {
            return Integer.valueOf(v.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /**
     * A null value removes the key.
     */
    public void setInteger(String key, Integer value) {
        setString(key, value == null ? null : value.toString());
    }

    public void setWordList(String key, Collection<String> words) {
        setString(key, String.join("\n", words));
    }

    /**
     * The stored words, dflt when the key is missing.
     */
    public Collection<String> getWordList(String key, Set<String> dflt) {
        String v = getString(key);
        if (v == null)
            return dflt;
        if (v.isEmpty())
            return new ArrayList<>();
        return new ArrayList<>(Arrays.asList(v.split("\n")));
    }

    /**
     * Removes key and every key below it (key.*).
     */
    public void removeAll(String key) {
        String full = prefix + key;
        values.remove(full);
        values.subMap(full + ".", full + "/").clear();
    }

    /**
     * Adds the settings of a properties file to the store (as the keys of this view).
     */
    public void load(File file) throws IOException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            p.load(in);
        }
        for (String name : p.stringPropertyNames())
            values.put(prefix + name, p.getProperty(name));
    }

    /**
     * Writes the keys of this view to a properties file.
     */
    public void store(File file) throws IOException {
        Properties p = new Properties();
        for (Map.Entry<String, String> e : values.entrySet())
            if (e.getKey().startsWith(prefix))
                p.setProperty(e.getKey().substring(prefix.length()), e.getValue());
        try (OutputStream out = new FileOutputStream(file)) {
            p.store(out, null);
        }
    }
}
