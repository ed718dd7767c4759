package com.torrorel.app4android.utils;

import com.torrorel.app4android.pojos.realm.AccountSetting;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers. The app stores its dates (receipt, created and last-modified dates) "in UTC": a
 * Date whose fields, read in the device's time zone, show the UTC wall-clock time. getUTCDate
 * makes such a date from a real moment and getLocalDateFromUTCDate turns it back. Text written
 * with a literal 'Z' (descriptions, bill due dates) is therefore UTC text.
 */
public class DateUtil {
    /**
     * The date format used until the user picks another one.
     */
    public static final String MM_dd_yyyy = "MM/dd/yyyy";

    private static final String UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    /**
     * A local change younger than this is still counted as being uploaded; an older one that
     * has not reached Drive is shown as failed.
     */
    private static final long DOWNLOAD_RANGE_MILLIS = DAY_MILLIS;

    /**
     * Formats with the date format chosen in the settings.
     */
    public static String formatDate(Date date) {
        return formatDate(date, AccountSetting.getDateFormat());
    }

    /**
     * Formats in the device's time zone and locale; a null date gives "".
     */
    public static String formatDate(Date date, String format) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    /**
     * The given moment as a UTC date, e.g. 10:00 in UTC+2 gives a date reading 08:00.
     */
    public static Date getUTCDate(long millis) {
        return new Date(millis - TimeZone.getDefault().getOffset(millis));
    }

    public static Date getCurrentUTCDate() {
        return getUTCDate(System.currentTimeMillis());
    }

    /**
     * The start (00:00) of the moment's local day as a UTC date, so that it shows as that day
     * (getLocalDateFromUTCDate) and falls in that day's DateRange.
     */
    public static Date getUTCDateWithoutTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        clearTime(calendar);
        return getUTCDate(calendar.getTimeInMillis());
    }

    /**
     * Inverse of getUTCDate: the real moment of a stored UTC date, for display. Null stays null.
     */
    public static Date getLocalDateFromUTCDate(Date utcDate) {
        if (utcDate == null) {
            return null;
        }
        long millis = utcDate.getTime();
        return new Date(millis + TimeZone.getDefault().getOffset(millis));
    }

    /**
     * Same year and day of the year; false when either is null.
     */
    public static boolean isSameDay(Calendar first, Calendar second) {
        if (first == null || second == null) {
            return false;
        }
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isSameDay(Date first, Date second) {
        if (first == null || second == null) {
            return false;
        }
        Calendar firstCalendar = Calendar.getInstance();
        firstCalendar.setTime(first);
        Calendar secondCalendar = Calendar.getInstance();
        secondCalendar.setTime(second);
        return isSameDay(firstCalendar, secondCalendar);
    }

    /**
     * Calendar days from the first date to the second (negative when the second is earlier),
     * counted on the device's day boundaries. A null date means now, e.g. (now, null) gives 0 and
     * (today 23:00, tomorrow 01:00) gives 1.
     */
    public static int getDaysBetweenDates(Date first, Date second) {
        Calendar from = Calendar.getInstance();
        if (first != null) {
            from.setTime(first);
        }
        Calendar to = Calendar.getInstance();
        if (second != null) {
            to.setTime(second);
        }
        clearTime(from);
        clearTime(to);
        // Rounded, so a day shortened or lengthened by a daylight-saving change still counts as one.
        return (int) Math.round((to.getTimeInMillis() - from.getTimeInMillis()) / (double) DAY_MILLIS);
    }

    /**
     * True once the moment has passed (or when there is none).
     */
    public static boolean isExpired(Date expiringDate) {
        return expiringDate == null || expiringDate.before(new Date());
    }

    /**
     * True when the UTC last-modified date lies less than a day before now; false for null.
     */
    public static boolean isWithinDownloadRange(Date lastModifiedDate) {
        if (lastModifiedDate == null) {
            return false;
        }
        return getCurrentUTCDate().getTime() - lastModifiedDate.getTime() < DOWNLOAD_RANGE_MILLIS;
    }

    /**
     * Reads a server date such as "2024-05-01T00:00:00Z" as the real moment; null or unreadable
     * text gives null.
     */
    public static Date convertStringToDate(String serverDate) {
        if (serverDate == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(UTC_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(serverDate);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Reads a server date as a UTC date, comparable with getCurrentUTCDate; null when unreadable.
     */
    public static Date serverUTCToDate(String serverDate) {
        Date date = convertStringToDate(serverDate);
        return date == null ? null : getUTCDate(date.getTime());
    }

    /**
     * Writes a UTC date as "yyyy-MM-dd'T'HH:mm:ss'Z'", the form Gson uses; getDatefromString
     * reads it back.
     */
    public static String getStringFromDate(Date date) {
        return new SimpleDateFormat(UTC_FORMAT, Locale.US).format(date);
    }

    /**
     * Inverse of getStringFromDate (to the second). Null or unreadable text gives the current
     * time, since callers use the result directly (the bill due-date picker opens on it).
     */
    public static Date getDatefromString(String text) {
        if (text == null) {
            return new Date();
        }
        try {
            return new SimpleDateFormat(UTC_FORMAT, Locale.US).parse(text);
        } catch (ParseException e) {
            return new Date();
        }
    }

    private static void clearTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
