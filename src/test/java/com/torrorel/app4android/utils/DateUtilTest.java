/*
 * Sets the default zone to America/New_York for each test and restores it afterwards. Day counts
 * and UTC conversions are therefore checked in a zone five hours behind UTC in winter, with a
 * spring daylight-saving change. local builds a wall-clock moment in that zone with seconds and
 * milliseconds cleared. utcText writes a moment as UTC text ending in a literal Z, the form the
 * expiry setting is stored in and parsed back from.
 */
package com.torrorel.app4android.utils;

import com.torrorel.app4android.pojos.realm.AccountSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Day counts and expiry as the subscription screens use them (Math.abs of the days from now to
 * the stored expiry, expired once passed), and the UTC dates the receipts keep, in a time zone
 * west of UTC that has a daylight-saving change.
 */
@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {
    /**
     * Holds the zone in effect before each test, so later tests in the same JVM are not left on
     * New York time.
     */
    private TimeZone savedZone;

    @Before
    public void newYork() {
        savedZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
    }

    /**
     * The month is zero-based as Calendar uses it: 0 is January and 2 is March.
     */
    private static Date local(int year, int month, int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, hour, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    private static String utcText(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    @Test
    public void daysCountCalendarDaysAndExpiryComesFromServerText() {
        // 23:00 on the 10th to 01:00 on the 11th is only two hours apart yet counts as 1, so the
        // method counts calendar days, not 24-hour spans; swapping the dates gives -1.
        assertEquals(1, DateUtil.getDaysBetweenDates(local(2024, 0, 10, 23), local(2024, 0, 11, 1)));
        assertEquals(-1, DateUtil.getDaysBetweenDates(local(2024, 0, 11, 1), local(2024, 0, 10, 23)));
        // March 9 to 11, 2024 spans the spring-forward night, only 47 hours, yet still counts as 2
        // days.
        assertEquals("across the spring change", 2, DateUtil.getDaysBetweenDates(local(2024, 2, 9, 12), local(2024, 2, 11, 12)));
        // A null second date yields 0 rather than throwing.
        assertEquals(0, DateUtil.getDaysBetweenDates(new Date(), null));

        FileManager.checkIfLocalHasRootFolder(RuntimeEnvironment.getApplication(), "ann@example.com");
        Date inTenDays = new Date(System.currentTimeMillis() + 10L * 24 * 3600 * 1000);
        AccountSetting.addOrUpdate(AccountSetting.SUBSCRIPTION_EXPIRING_DATE, utcText(inTenDays));
        Date expiry = AccountSetting.getSubscriptionExpiringDate();
        // Compared in whole seconds because the stored text has no milliseconds.
        assertEquals(inTenDays.getTime() / 1000, expiry.getTime() / 1000);
        // The count is 10 whichever sign getDaysBetweenDates returns for a future date.
        assertEquals(10, Math.abs(DateUtil.getDaysBetweenDates(new Date(), expiry)));
        assertFalse(DateUtil.isExpired(expiry));
        AccountSetting.addOrUpdate(AccountSetting.SUBSCRIPTION_EXPIRING_DATE, utcText(new Date(System.currentTimeMillis() - 60000)));
        assertTrue(DateUtil.isExpired(AccountSetting.getSubscriptionExpiringDate()));
        // convertStringToDate(null) gives a value that isExpired treats as expired, so an absent
        // expiry reads as expired.
        assertTrue("none stored", DateUtil.isExpired(DateUtil.convertStringToDate(null)));
    }

    @Test
    public void utcDatesReadBackAsTheLocalMoment() {
        Date moment = local(2024, 0, 10, 22);                  // 03:00 UTC on the 11th
        // Round trip: the UTC date prints as 03:00 on the 11th, parses back to an equal Date, and
        // converts back to the original local moment.
        Date utc = DateUtil.getUTCDate(moment.getTime());
        assertEquals("2024-01-11T03:00:00Z", DateUtil.getStringFromDate(utc));
        assertEquals(utc, DateUtil.getDatefromString(DateUtil.getStringFromDate(utc)));
        assertEquals(moment, DateUtil.getLocalDateFromUTCDate(utc));
        // Sync counts a change as still uploading for a day after its UTC modified date.
        long hour = 3600 * 1000;
        // 23 hours ago is inside the one-day window and 25 hours ago is outside, bracketing the
        // edge without testing exactly 24 hours.
        assertTrue(DateUtil.isWithinDownloadRange(new Date(DateUtil.getCurrentUTCDate().getTime() - 23 * hour)));
        assertFalse(DateUtil.isWithinDownloadRange(new Date(DateUtil.getCurrentUTCDate().getTime() - 25 * hour)));
    }
}
