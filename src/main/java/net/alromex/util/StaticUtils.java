/*
 * Static helpers for clamping values, null-aware equality and ordering, date strings, float
 * formatting and linear interpolation over one segment or a sorted sample list. Lombok's
 * UtilityClass makes every member static, so the SecureRandom and the date format are single
 * shared instances.
 */
package net.alromex.util;

import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import lombok.experimental.UtilityClass;

@UtilityClass
public class StaticUtils {

    
    /**
     * Clamps val to the [min, max] range
     */
    public float  range( float min, float val, float max) {
        if (val < min) return min;
        if (val > max) return max;
        return val;
    }
    
    public int  range( int min, int val, int max) {
        if (val < min) return min;
        if (val > max) return max;
        return val;
    }
    
    public double  range( double min, double val, double max) {
        if (val < min) return min;
        if (val > max) return max;
        return val;
    }
    
    public <T extends Comparable<T>> T  range( T min,  T val, T max) {
        if (min.compareTo(val) > 0) return min;
        if (val.compareTo(max) > 0) return max;
        return val;
    }

    
    private final Random rnd = new SecureRandom();

    public Random getSecureRandom() {
        return rnd;
    }


    
    /**
     * No time zone is set, so dates are formatted in the JVM default zone.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * Synchronized, since the shared SimpleDateFormat is not thread-safe.
     */
    public synchronized String getDateString(Date date) {
        return dateFormat.format(date);
    }
 
    public String getDateString() {
        return getDateString( new Date());
    }
    
    //
    // Number and array handling
    //
    
    
    public boolean equalNulls(Object o1, Object o2) {
        if (o1 == null && o2 == null) {
            return true;
        }
        if (o1 == null || o2 == null) {
            return false;
        }
        return o1.equals(o2);
    }

    /**
     * nullPos decides where nulls sort: with 1, a null o1 compares greater than any value and
     * sorts last; with -1, nulls sort first. Two nulls compare equal.
     */
    public <T extends Comparable<T>> int compareNulls(T o1, T o2, int nullPos) {
        if (o1 == null && o2 == null) {
            return 0;
        }
        if (o1 == null) {
            return nullPos;
        }
        if (o2 == null) {
            return -1 * nullPos;
        }
        return o1.compareTo(o2);
    }
    
    

    /**
     * Locale.ENGLISH keeps '.' as the decimal separator, and results are joined with no separator,
     * so "%.1f " on {1.5f, 2f} gives "1.5 2.0 ".
     */
    public String formatFloat(float[] v, String format) {
        StringBuilder sb = new StringBuilder();
        for (float f : v) {
            sb.append(String.format(Locale.ENGLISH, format, f));
        }
        return sb.toString();
    }

    /**
     * Linear interpolation through (x1, y1) and (x2, y2).
     */
    public  double interpolate(double x1, double x2, double y1, double y2, double x) {
        // Example: x1=0, x2=10, y1=0, y2=100, x=3 gives 0 + 100 * (0-3)/(0-10) = 30. If x1 equals
        // x2, the division by zero gives NaN or an infinity.
        return y1 + (y2 - y1) * (x1 - x) / (x1 - x2);
    }

    public double interpolateClipped(double x1, double x2, double y1, double y2, double x) {
        // The first XOR holds when x lies between the two points, so the value is interpolated.
        // Outside the segment, the y of the nearer end is returned. With x1=0 and x2=10, x=15
        // fails both tests and makes the second XOR true, giving y2, while x=-5 gives y1.
        if ((x < x1) ^ (x < x2)) {
            return interpolate(x1, x2, y1, y2, x);
        } else if ((x < x1) ^ (x1 <x2)) {
            return y2;
        } else {
            return y1;
        }
    }

    public  double interpolate(List<Double> x, List<Double> y, double xx) {
        // x must be sorted ascending for binarySearch. An exact hit returns its y; otherwise the
        // insertion point picks the surrounding pair, and values beyond either end take that end's
        // y. For example, x=[0,10,20] and xx=15 gives -3, pos becomes 2, and the segment from 10
        // to 20 is used.
        int pos = Collections.binarySearch(x, xx);
        if (pos >= 0) {
            return y.get(pos);
        }
        pos = -pos - 1;
        if (pos == 0) {
            return y.get(0);
        } else if (pos == x.size()) {
            return y.get(y.size() - 1);
        } else {
            return interpolate(x.get(pos - 1), x.get(pos), y.get(pos - 1), y.get(pos), xx);
        }
    }
    
    /**
     * Merger/extrapolation callback
     */
    public interface Merger {
        <T> T merge(T y1, T y2, double weight);
    }
    
    public <T> T interpolate(Merger m, double x1, double x2, T y1, T y2, double x) {
        double y1Weight = (x-x1)/(x1-x2);
        return m.merge(y1, y2, y1Weight);
        
    }

    /**
     * Interpolation using merger
     */
    public <T> T interpolate(Merger m, List<Double> x, List<T> y, double xx) {
        // Same search and end clamping as the double version, with the merger combining the two
        // neighbouring y values.
        int pos = Collections.binarySearch(x, xx);
        if (pos >= 0) {
            return y.get(pos);
        }
        pos = -pos - 1;
        if (pos == 0) {
            return y.get(0);
        } else if (pos == x.size()) {
            return y.get(y.size() - 1);
        } else {
            return interpolate(m, x.get(pos - 1), x.get(pos), y.get(pos - 1), y.get(pos), xx);
        }
    }
    
    


}
