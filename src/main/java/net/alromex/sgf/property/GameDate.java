package net.alromex.sgf.property;

import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The Property value class for the DT property.
 *
 * The Date property type (e.g. used by the DT property) has
 * several possible forms:
 *
 * - a comma separated list of simple dates in the ISO 8601 format yyyy-mm-dd
 *
 * - a simple date range such as 6-8 02 2010
 *
 * - a comment such as Summer 1999
 *
 * - combinations of above
 *
 * Text that is not recognised as a date is kept as the comment.
 * The year-only or year-month only format is also accepted.
 */
public class GameDate extends SGFValue
{
  /** Holds a single date value (date may be partially defined, e.g. only year) */
  public static class SgfDate {
    /** year of the date */
    private int year;
    /** month of the date */
    private int month;
    /** day of the date */
    private int day;
    public SgfDate(int year, int month, int day)
    {
      this.year = year;
      this.month = month;
      this.day = day;
    }
    public int getYear()
    {
      return year;
    }
    public void setYear(int y)
    {
      this.year = y;
    }
    /**
     * A month or day of 0 means undefined, so "1999" holds only a year.
     */
    public boolean isMonthDefined() { return month > 0; }
    public int getMonth() {
      return month;
    }
    public void setMonth(int m) {
      this.month = m;
    }
    public boolean isDayDefined() { return day > 0; }
    /** @return day of month or 0 when day not defined */
    public int getDay() {
      return day;
    }
    /** @param d day of the month for the date */
    public void setDay(int d) {
      this.day = d;
    }
    @Override
    public String toString()
    {
      // Undefined parts print as 00, e.g. 1999-00-00. This is not the SGF form; use getDatesString
      // for that.
      return String.format(Locale.ENGLISH, "%04d-%02d-%02d", year, month, day);
    }
  }
  private ArrayList<SgfDate> dates = new ArrayList<SgfDate>();

  // day, month name and year, e.g. 26 Oct 2008 or 6th Nov 2011
  private static final String british = "(\\d{1,2})(?:\\.|-|:|/| |st |nd |rd |th )([\\p{Ll}\\p{Lu}\\p{Lm}\\p{Lo}]{3,})(?:\\.|-|:|/| )(\\d{2,4})";
  private static final Pattern rbritish = Pattern.compile(british, Pattern.CASE_INSENSITIVE);
  // month name prefixes in several languages
  static final ImmutableMap<String, Integer> monthNameMap
      = new ImmutableMap.Builder<String, Integer>()
      .put("jan", 1)
      .put("tam", 1)
      .put("jaa", 1)
      .put("янв", 1)
      .put("gen", 1)
      .put("ene", 1)
      .put("oca", 1)
      .put("sty", 1)
      .put("feb", 2)
      .put("hel", 2)
      .put("vee", 2)
      .put("фев", 2)
      .put("fév", 2)
      .put("fep", 2)
      .put("fev", 2)
      .put("lut", 2)
      .put("mar", 3)
      .put("maa", 3)
      .put("mär", 3)
      .put("мар", 3)
      .put("mer", 3)
      .put("apr", 4)
      .put("huh", 4)
      .put("апр", 4)
      .put("avr", 4)
      .put("kwi", 4)
      .put("abr", 4)
      .put("may", 5)
      .put("tou", 5)
      .put("mai", 5)
      .put("май", 5)
      .put("mag", 5)
      .put("maj", 5)
      .put("jun", 6)
      .put("kes", 6)
      .put("juu", 6)
      .put("июн", 6)
      .put("giu", 6)
      .put("jui", 6)
      .put("cze", 6)
          .put("jul", 7)
          .put("hei", 7)
          .put("juul", 7)
          .put("июл", 7)
          .put("lug", 7)
          .put("lip", 7)
          .put("aug", 8)
          .put("elo", 8)
          .put("авг", 8)
          .put("ago", 8)
          .put("aoû", 8)
          .put("sie", 8)
          .put("sep", 9)
          .put("syy", 9)
          .put("сен", 9)
          .put("set", 9)
          .put("wrz", 9)
          .put("oct", 10)
          .put("lok", 10)
          .put("окт", 10)
          .put("ott", 10)
          .put("okt", 10)
          .put("paź", 10)
          .put("nov", 11)
          .put("marr", 11)
          .put("ноя", 11)
          .put("lis", 11)
          .put("dec", 12)
          .put("jou", 12)
          .put("det", 12)
          .put("дек", 12)
          .put("dic", 12)
          .put("déc", 12)
          .put("des", 12)
          .put("dez", 12)
          .put("gru", 12)
          .build();

  // other non-standard numeric day-month-year formats
  private static final String nonstd = "(\\d{1,2})(?:\\.|-|:|/| )(\\d{1,2})(?:\\.|-|:|/| )(\\d{2,4})";
  private static final Pattern rnonstd = Pattern.compile(nonstd, Pattern.CASE_INSENSITIVE);

  // d-d MM YYYY
  private static final String simpleRange = "(\\d{1,2})-(\\d{1,2})(?:\\.|:|/| )(\\d{1,2})(?:\\.|:|/| )(\\d{2,4})";
  private static final Pattern rsimpleRange = Pattern.compile(simpleRange, Pattern.CASE_INSENSITIVE);

  private static final String p = "(\\d{1,4})(?:[\\.-](\\d{1,2})(?:[\\.-](\\d{1,2}))?)?(\\,)?";
  private static final Pattern rp = Pattern.compile(p, Pattern.CASE_INSENSITIVE);

  /**
   * Only a two-digit value is expanded, pivoting at 40: "39" gives 2039 and "40" gives 1940. "093"
   * stays 93.
   */
  private int toYear(String val)
  {
    int y = toNum(val);
    if (val.length() != 2) return y;
    if (y < 40) return y + 2000; // e.g. 13 -> 2013
    return y + 1900; // e.g. 93 -> 1993
  }

  /**
   * Create GameDate from a single date.
   * @param y year of date
   * @param m month of date
   * @param d day of month
   */
  public GameDate(int y, int m, int d)
  {
    dates.add(new SgfDate(y, m, d));
    comment = "";
  }

  /** @param date start of the GameDate set to the given date */
  public GameDate(Date date)
  {
    Calendar c = Calendar.getInstance();
    c.setTime(date);

    // Calendar months are zero-based, hence the +1.
    dates.add(new SgfDate(c.get(Calendar.YEAR),
                          c.get(Calendar.MONTH) + 1,
                          c.get(Calendar.DAY_OF_MONTH)));
    comment ="";
  }

  public GameDate(String sgfValue)
  {
    // Each matcher uses lookingAt, which anchors only at the start. Any text after a recognised
    // date becomes the comment.
    sgfValue = sgfValue.trim();

    int y = -1;
    int m = 0;
    int d = 0;

    // first check for dd Mmm YYYY with an English or local month name
    Matcher britmatch = rbritish.matcher(sgfValue);
    if (britmatch.lookingAt())
    {
      d = toNum(britmatch.group(1));
      String mm = britmatch.group(2).toLowerCase();
      // The 4-character prefix is tried first, so "juul" and "marr" take precedence over "juu" and
      // "mar". An unknown month name falls back to January.
      Integer mmInt = mm.length() > 3 ? monthNameMap.get(mm.substring(0, 4)) : null;
      if (mmInt == null) mmInt = monthNameMap.get(mm.substring(0, 3));
      m = (mmInt != null) ? mmInt : 1;
      y = toNum(britmatch.group(3));
      // Two-digit years pivot at 30 here: 31 gives 1931 and 30 gives 2030. For example, "6th Nov
      // 11" gives 2011-11-06.
      if (y<100)
      {
        if (y>30)
          y += 1900;
        else
          y += 2000;
      }
      dates.add(new SgfDate(y, m, d));
      comment = "";
      if (britmatch.end() < sgfValue.length())
      {
        comment = sgfValue.substring(britmatch.end());
      }
      sgfValue = null;
    }
    else
    {
      // may be a simple date range e.g. 6-8 02 2010
      Matcher ramatch = rsimpleRange.matcher(sgfValue);
      if (ramatch.lookingAt())
      {
        // "6-8 02 2010" yields two dates, 2010-02-06 and 2010-02-08. Here years below 30 get 2000
        // added, and 30 to 99 get 1900.
        d = toNum(ramatch.group(1));
        int d2 = toNum(ramatch.group(2));
        m = toNum(ramatch.group(3));
        y = toNum(ramatch.group(4));
        if (y < 30)
          y += 2000;
        else if (y < 100)
          y += 1900;
        dates.add(new SgfDate(y, m, d));
        dates.add(new SgfDate(y, m, d2));
        comment = "";
        if (ramatch.end() < sgfValue.length())
        {
          comment = sgfValue.substring(ramatch.end());
        }
        sgfValue = null;
      }
      else
      {
        // other non-standard mm sep dd sep yyyy,
        // month and day are swapped when the month is above 12
        Matcher nomatch = rnonstd.matcher(sgfValue);
        int yy = nomatch.lookingAt() ? toNum(nomatch.group(3)) : -1;
        // This branch applies only when the third number exceeds 31. Otherwise the text falls
        // through to the yyyy-mm-dd list parser.
        if (yy > 31)
        {
          m = toNum(nomatch.group(1));
          d = toNum(nomatch.group(2));
          y = yy;
          // A first number above 12 cannot be a month, so the two are swapped: "25/12/2010" gives
          // 2010-12-25.
          if (m > 12)
          {
            int w = m; m = d; d = w;
          }
          dates.add(new SgfDate(y, m, d));
          comment = "";
          if (nomatch.end() < sgfValue.length())
          {
            comment = sgfValue.substring(nomatch.end());
          }
          sgfValue = null;
        }
        else
        {
          // might have a list of local dates to match (SGF std format yyyy-mm-dd)
          Matcher match = rp.matcher(sgfValue);
          while (sgfValue != null && match.lookingAt())
          {
            // This handles the shortened entries of a list after a complete date. "MM-DD" replaces
            // both month and day. A lone number replaces the day if one is defined, otherwise the
            // month. So "1996-05-06,07" gives days 6 and 7, and "1996-05,06" gives months 5 and 6.
            if (y >= 0 && m != 0
                && match.group(1).length() <= 2
                && match.group(3) == null)
            {
              if (match.group(2) != null)
              {
                m = toNum(match.group(1));
                d = toNum(match.group(2));
              }
              else
              {
                if (d>0) d = toNum(match.group(1));
                else if (m>0) m = toNum(match.group(1));
                else  y = toYear(match.group(1));
              }
            }
            else
            {
              y = toYear(match.group(1));

              // A year above 2050 ends parsing. The text from here on becomes the comment.
              if (y > 2050) break;

              m = 0;
              d = 0;
              if (match.group(2) != null)
              {
                m = toNum(match.group(2));

                if (match.group(3) != null)
                  d = toNum(match.group(3));
              }
              else if (y < 1000 && dates.isEmpty()) break;
            }

            dates.add(new SgfDate(y, m, d));

            // Parsed text is cut off, so whatever remains ends up in the comment.
            sgfValue = sgfValue.substring(match.end());
            // Parsing continues only after a trailing comma; the matcher restarts on the remaining
            // text.
            if (match.group(4) != null)
              match.reset(sgfValue);
            else
              break;
          }
        }
      }
    }

    if (sgfValue != null)
      comment = sgfValue;

    // The comment is trimmed and is never left null, so getSgfString can call length on it.
    if (comment != null)
      comment = comment.trim();
    else
      comment ="";
  }

  private String format(int nro, int len)
  {
    // Zero-pads by offsetting and cutting: format(5,2) turns "1000005" into "05", and
    // format(2010,4) turns "1002010" into "2010".
    return Integer.toString(nro+1000000).substring(7-len);
  }

  public String getDatesString()
  {
    StringBuilder sb = new StringBuilder();
    for (int ct=0; ct<dates.size(); ct++)
    {
      SgfDate date = dates.get(ct);
      if (ct>0)
        sb.append(",");

      sb.append(format(date.getYear(), 4));

      // A day is written only when the month is also defined. An undefined month omits both.
      if (date.isMonthDefined())
      {
        sb.append("-");
        sb.append(format(date.getMonth(), 2));

        if (date.isDayDefined())
        {
          sb.append("-");
          sb.append(format(date.getDay(),2));
        }
      }
    }
    return sb.toString();
  }

  @Override
  public String getSgfString()
  {
    StringBuilder sb = new StringBuilder(getDatesString());
    if (comment.length()>0)
    {
      // A single space separates the dates from the comment. With no dates, the result is the
      // comment alone.
      if (sb.length()>0)
        sb.append(" ");
      sb.append(comment);
    }

    return sb.toString();
  }

  /**
   * Returns the internal list, so changes to it change this value.
   */
  public ArrayList<SgfDate> getDates() {
    return dates;
  }

  /** @return first date or null when no date-values are present*/
  public SgfDate getSgfDateFirst() {
    if (dates.isEmpty()) return null;
    return dates.get(0);
  }

  /** @return a java date or null when no date-values are present in the game date*/
  public Date getDateFirst() {
    if (dates.isEmpty()) return null;
    final SgfDate date = dates.get(0);
    Calendar cal = GregorianCalendar.getInstance();
    // clear() zeroes the time fields, so the result is midnight. An undefined month becomes
    // January and an undefined day becomes 1.
    cal.clear();
    cal.set(date.getYear(), Math.max(date.getMonth() - 1, 0), Math.max(date.getDay(), 1));
    return cal.getTime();
  }

  @Override
  public String toString() {
    return getSgfString();
  }
}
