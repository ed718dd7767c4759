/* Stand-in for chrono-java (com.wanasit.chrono): ParseDate finds the first calendar date written in
 * free text (numeric forms and English month names, with an optional time after it). */
package com.wanasit.chrono;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Chrono {

    private static final String MONTH = "(jan(?:uary)?|feb(?:ruary)?|mar(?:ch)?|apr(?:il)?|may|june?|july?"
            + "|aug(?:ust)?|sep(?:t(?:ember)?)?|oct(?:ober)?|nov(?:ember)?|dec(?:ember)?)\\.?(?![a-z])";
    /** A year of 4 digits, or 2 (taken as 19xx/20xx), not followed by more digits or a time colon. */
    private static final String YEAR = "(\\d{4}|\\d{2})(?![\\d:])";
    private static final String DAY = "(\\d{1,2})(?:st|nd|rd|th)?(?![\\d:])";

    /** 2019-12-31, 2019/12/31, 2019.12.31 */
    private static final Pattern YMD = Pattern.compile("(?<!\\d)(\\d{4})([-/.])(\\d{1,2})\\2(\\d{1,2})(?![\\d:])");
    /** 12/31/2019 or 31/12/2019 (month first unless it cannot be), 31.12.2019 (day first) */
    private static final Pattern NUMERIC = Pattern.compile("(?<![\\d.,/-])(\\d{1,2})([-/.])(\\d{1,2})\\2" + YEAR);
    /** Dec 31, 2019 / December 31st 2019 / Dec-31-2019 / Dec 31 */
    private static final Pattern MONTH_DAY = Pattern.compile("(?<![a-z])" + MONTH + "[\\s-]*" + DAY
            + "(?:(?:\\s*,\\s*|\\s+|-)" + YEAR + ")?", Pattern.CASE_INSENSITIVE);
    /** 31 December 2019 / 31-Dec-2019 / 31st of Dec, 19 / 31 Dec */
    private static final Pattern DAY_MONTH = Pattern.compile("(?<![\\d.,:])" + "(\\d{1,2})(?:st|nd|rd|th)?"
            + "[\\s.-]*(?:of\\s+)?" + MONTH + "(?:(?:\\s*,\\s*|[\\s-]*)" + YEAR + ")?", Pattern.CASE_INSENSITIVE);
    /** A time right after the date: 10:30, 22:30:15, 10:30 PM, at 9:05am */
    private static final Pattern TIME = Pattern.compile("^[\\s,]*(?:at\\s+)?(\\d{1,2}):(\\d{2})(?::(\\d{2}))?"
            + "(?:\\s*([ap])\\.?m\\.?)?(?![a-z\\d])", Pattern.CASE_INSENSITIVE);

    /**
     * The earliest valid date in the text, or null when there is none. A date without a time gets
     * 12:00; a date without a year gets the current year.
     */
    public static Date ParseDate(String text) {
        if (text == null) {
            return null;
        }
        Found best = null;
        for (Pattern pattern : new Pattern[]{YMD, NUMERIC, MONTH_DAY, DAY_MONTH}) {
            Matcher m = pattern.matcher(text);
            while (m.find()) {
                if (best != null && m.start() >= best.start) {
                    break;
                }
                Calendar date = toCalendar(pattern, m);
                if (date != null) {
                    best = new Found(m.start(), m.end(), date);
                    break;
                }
            }
        }
        if (best == null) {
            return null;
        }
        applyTime(best.date, text.substring(best.end));
        return best.date.getTime();
    }

    private static Calendar toCalendar(Pattern pattern, Matcher m) {
        int year;
        int month;
        int day;
        if (pattern == YMD) {
            year = Integer.parseInt(m.group(1));
            month = Integer.parseInt(m.group(3));
            day = Integer.parseInt(m.group(4));
        } else if (pattern == NUMERIC) {
            int first = Integer.parseInt(m.group(1));
            int second = Integer.parseInt(m.group(3));
            year = fullYear(m.group(4));
            // Dots are written day first (31.12.2019); slashes and dashes month first unless the
            // first number is no month (31/12/2019).
            boolean dayFirst = ".".equals(m.group(2)) || first > 12;
            month = dayFirst ? second : first;
            day = dayFirst ? first : second;
        } else if (pattern == MONTH_DAY) {
            month = monthOf(m.group(1));
            day = Integer.parseInt(m.group(2));
            year = m.group(3) == null ? Calendar.getInstance().get(Calendar.YEAR) : fullYear(m.group(3));
        } else {
            day = Integer.parseInt(m.group(1));
            month = monthOf(m.group(2));
            year = m.group(3) == null ? Calendar.getInstance().get(Calendar.YEAR) : fullYear(m.group(3));
        }
        if (month < 1 || month > 12 || day < 1) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1, 12, 0, 0);
        if (day > calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return null;
        }
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return calendar;
    }

    private static void applyTime(Calendar date, String rest) {
        Matcher m = TIME.matcher(rest);
        if (!m.find()) {
            return;
        }
        int hour = Integer.parseInt(m.group(1));
        int minute = Integer.parseInt(m.group(2));
        int second = m.group(3) == null ? 0 : Integer.parseInt(m.group(3));
        String meridiem = m.group(4);
        if (meridiem != null) {
            if (hour < 1 || hour > 12) {
                return;
            }
            hour = hour % 12 + ("p".equalsIgnoreCase(meridiem) ? 12 : 0);
        }
        if (hour > 23 || minute > 59 || second > 59) {
            return;
        }
        date.set(Calendar.HOUR_OF_DAY, hour);
        date.set(Calendar.MINUTE, minute);
        date.set(Calendar.SECOND, second);
    }

    /** Two-digit years: 00-49 are 20xx, 50-99 are 19xx. */
    private static int fullYear(String year) {
        int value = Integer.parseInt(year);
        if (year.length() == 2) {
            value += value < 50 ? 2000 : 1900;
        }
        return value;
    }

    private static int monthOf(String name) {
        String[] months = {"jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec"};
        String prefix = name.substring(0, 3).toLowerCase(java.util.Locale.US);
        for (int i = 0; i < months.length; i++) {
            if (months[i].equals(prefix)) {
                return i + 1;
            }
        }
        return -1;
    }

    private static class Found {
        final int start;
        final int end;
        final Calendar date;

        Found(int start, int end, Calendar date) {
            this.start = start;
            this.end = end;
            this.date = date;
        }
    }
}
