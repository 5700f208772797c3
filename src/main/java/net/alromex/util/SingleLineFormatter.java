package net.alromex.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;
import java.util.regex.Pattern;

import lombok.Getter;
import lombok.Setter;

/**
 * Formats a LogRecord into a single line with a UTC timestamp, optionally the
 * (packed) source class and method, the level and the message. A thrown
 * exception's stack trace is appended after the line.
 */
public class SingleLineFormatter extends Formatter {


    @Getter @Setter private String prefix = "";
    @Getter @Setter private boolean includeClass = true;
    @Getter @Setter private boolean packClass = true;

    private final Date dat = new Date();
    /**
     * The formatter and the reused Date are shared state, which is why format is synchronized.
     */
    private final DateFormat iso8601DateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
    private final String lineSeparator = "\n";
    /**
     * Shortens each dotted package segment of two or more characters to its first letter. For
     * example, "net.alromex.util.GsonHelpers" becomes "n.g.u.GsonHelpers".
     */
    private final Pattern p = Pattern.compile("([A-Za-z])[A-Za-z0-9]+\\.");


    /**
     * Creates a formatter that includes the source class and method.
     */
    public SingleLineFormatter() {
        this(true);
    }

    public SingleLineFormatter(boolean incClass) {
        this(incClass, "");
    }

    public SingleLineFormatter(boolean incClass, String pf) {
        this.includeClass = incClass;
        // Timestamps are always in UTC, whatever the default time zone.
        iso8601DateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        prefix = pf;
    }

    String pack(String txt) {
        if (packClass && txt != null) {
            return p.matcher(txt).replaceAll("$1.");
        } else {
            return txt;
        }
    }

    /**
     * Format the given LogRecord.
     *
     * @param record the log record to be formatted.
     * @return a formatted log record
     */
    @Override
    public synchronized String format(final LogRecord record) {
        StringBuilder sb = new StringBuilder(prefix);
        dat.setTime(record.getMillis());
        sb.append(iso8601DateFormatter.format(dat));
        // When an exception is attached, the class and method are printed even if includeClass is
        // off.
        if (includeClass || record.getThrown() != null) {
            if (record.getSourceClassName() != null) {
                sb.append(" ");
                sb.append(pack(record.getSourceClassName()));
            }
        }
        if (includeClass || record.getThrown() != null) {
            if (record.getSourceMethodName() != null) {
                sb.append(" ");
                sb.append(record.getSourceMethodName());
            }
        }
        sb.append(" - ");
        // Pads level names so they line up. SEVERE (1000) gets 0 spaces, WARNING (900) 1, INFO
        // (800) 2 and FINE (500) 5. Levels above 1000 give a negative count and no padding.
        int iOffset = (1000 - record.getLevel().intValue()) / 100;
        for (int i = 0; i < iOffset; i++) {
            sb.append(" ");
        }
        sb.append(record.getLevel().getName());
        sb.append(": ");
        sb.append(formatMessage(record));
        sb.append(lineSeparator);
        if (record.getThrown() != null) {
            // Failures while printing the stack trace are ignored, so the log line is still
            // returned.
            try {
                StringWriter sw = new StringWriter();
                try (PrintWriter pw = new PrintWriter(sw)) {
                    record.getThrown().printStackTrace(pw);
                }
                sb.append(sw.toString());
            } catch (Exception ex) {
            }
        }
        return sb.toString();
    }

}
