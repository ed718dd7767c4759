/*
 * Models an inclusive span of days, from a start day at 00:00:00.000 to an end day at
 * 23:59:59.000, built from a day, a month, a year or two explicit days. Static factories build
 * presets relative to the current clock, and the is* checks compare a range with those presets by
 * calendar day. getIndexDateRange uses those checks to map a range back to a DateRangeDialog type
 * index. The kind of range (single day, seven days, whole month, whole year or other) decides how
 * getText labels it and how add steps it. Both Calendar fields are mutable and returned as-is by
 * the calendar getters, so add and outside callers change the range in place.
 */
package com.torrorel.app4android.pojos;

import android.content.Context;
import android.content.res.Resources;

import com.torrorel.android.R;
import com.torrorel.app4android.base.dialog.DateRangeDialog;
import com.torrorel.app4android.utils.DateUtil;
import com.torrorel.app4android.utils.UIUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateRange {
    /**
     * Starts as the current instant; every constructor overwrites its date, time and milliseconds,
     * so no trace of the creation time survives.
     */
    private Calendar from = Calendar.getInstance();
    /**
     * Created in each constructor and set to 23:59:59.000 of the last day, which makes the end day
     * inclusive.
     */
    private Calendar to;

    /**
     * Months are zero-based Calendar values. No order check is made, so a start after the end
     * produces a range that isValid rejects.
     */
    public DateRange(int startYear, int startMonth, int startDay, int toYear, int toMonth, int toDay) {
        this.from.set(startYear, startMonth, startDay, 0, 0, 0);

        this.to = Calendar.getInstance();
        this.to.set(toYear, toMonth, toDay, 23, 59, 59);
        // set(year, month, day, hour, minute, second) leaves the milliseconds taken from
        // getInstance, so they are cleared to keep range boundaries exact.
        this.from.set(Calendar.MILLISECOND, 0);
        this.to.set(Calendar.MILLISECOND, 0);
    }

    public DateRange(int year, int month, int day) {// types: day
        this.from.set(year, month, day, 0, 0, 0);

        this.to = Calendar.getInstance();
        this.to.set(year, month, day, 23, 59, 59);
        this.from.set(Calendar.MILLISECOND, 0);
        this.to.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Builds a whole month from day 1 to its last day.
     */
    public DateRange(int year, int month) {// types: Month
        this.to = Calendar.getInstance();
        this.from.set(year, month, 1, 0, 0, 0);

        this.to.set(year, month, 1, 23, 59, 59);
        // Worked example: with month 1, to starts on day 1 of month 1, moves to day 1 of month 2,
        // then steps back one day to the last day of month 1, whatever its length. For month 11
        // the lenient Calendar carries over into the next year.
        this.to.add(Calendar.MONTH, 1);
        this.to.add(Calendar.DATE, -1);
        this.from.set(Calendar.MILLISECOND, 0);
        this.to.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Builds a whole year, using the same step-forward-then-back trick as the month constructor to
     * land on the last day of December.
     */
    public DateRange(int year) {// type: year
        this.to = Calendar.getInstance();
        this.from.set(year, 0, 1, 0, 0, 0);

        this.to.set(year, 0, 1, 23, 59, 59);
        this.to.add(Calendar.YEAR, 1);
        this.to.add(Calendar.DATE, -1);
        this.from.set(Calendar.MILLISECOND, 0);
        this.to.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Expects "year.month" with a 1-based month, so a second part of 3 becomes Calendar month 2,
     * and returns that whole month. A name without a dot throws ArrayIndexOutOfBoundsException,
     * and non-numeric parts throw NumberFormatException.
     */
    public static DateRange getDateRangeByFolderName(String folderName) {
        String[] subItem = folderName.split("\\.");
        int year = Integer.parseInt(subItem[0]);
        int month = Integer.parseInt(subItem[1]) - 1;
        return new DateRange(year, month);
    }

    /**
     * Calendar.getTime returns a new Date, so changing the result does not change the range.
     */
    public Date getFrom() {
        return from.getTime();
    }

    public Date getTo() {
        return to.getTime();
    }

    /**
     * Returns the field itself, so calling add or set on it moves this range's start.
     */
    public Calendar getFromCalendar() {
        return from;
    }

    public Calendar getToCalendar() {
        return to;
    }

    public int getYear() {
        return from.get(Calendar.YEAR);
    }

    /**
     * The whole calendar year that contains the start day.
     */
    public DateRange getYearDateRange() {
        return new DateRange(from.get(Calendar.YEAR));
    }

    /**
     * Zero-based Calendar month of the start day.
     */
    public int getMonth() {
        return from.get(Calendar.MONTH);
    }

    /**
     * Lists one receipt folder name per calendar month the range touches, in order from the start
     * month to the end month.
     */
    public ArrayList<String> getMonthFolders() {
        ArrayList<String> monthFolders = new ArrayList<>();

        int fromYear = from.get(Calendar.YEAR);
        int toYear = to.get(Calendar.YEAR);
        int fromMonth = from.get(Calendar.MONTH);
        int toMonth = to.get(Calendar.MONTH);
        // A range within one month yields a single folder.
        if (fromYear == toYear && fromMonth == toMonth) {
            String newFormat = UIUtil.getReceiptFolderName(from.getTime());
            monthFolders.add(newFormat);
        } else {
            // When from is not before to, nothing is added and the list comes back empty.
            if (from.before(to)) {
                Calendar tmp = Calendar.getInstance();
                // The walk starts on day 1 of the start month. Example: start in month 10 of year
                // Y and end in month 1 of Y+1 add months 10 and 11 of Y and month 0 of Y+1, then
                // stop.
                tmp.set(from.get(Calendar.YEAR), from.get(Calendar.MONTH), 1);
                while (!(tmp.get(Calendar.YEAR) == toYear && tmp.get(Calendar.MONTH) == toMonth)) {
                    String newFormat = UIUtil.getReceiptFolderName(tmp.getTime());
                    monthFolders.add(newFormat);
                    tmp.add(Calendar.MONTH, 1);
                }
                // The loop stops before the end month, so that month is added here from to.
                String newFormat = UIUtil.getReceiptFolderName(to.getTime());
                monthFolders.add(newFormat);
            }
        }

        return monthFolders;
    }

    /**
     * Same month walk as getMonthFolders, but it yields whole-month DateRanges. The first and last
     * entries cover full months and are not clipped to this range's days.
     */
    public ArrayList<DateRange> getMonthDateRanges() {
        ArrayList<DateRange> dateRanges = new ArrayList<>();
        int fromYear = from.get(Calendar.YEAR);
        int toYear = to.get(Calendar.YEAR);
        int fromMonth = from.get(Calendar.MONTH);
        int toMonth = to.get(Calendar.MONTH);
        if (fromYear == toYear && fromMonth == toMonth) {
            DateRange dateRange = new DateRange(fromYear, fromMonth);
            dateRanges.add(dateRange);
        } else {
            if (from.before(to)) {
                Calendar tmp = Calendar.getInstance();
                tmp.set(from.get(Calendar.YEAR), from.get(Calendar.MONTH), 1);
                while (!(tmp.get(Calendar.YEAR) == toYear && tmp.get(Calendar.MONTH) == toMonth)) {
                    DateRange dateRange = new DateRange(tmp.get(Calendar.YEAR), tmp.get(Calendar.MONTH));
                    dateRanges.add(dateRange);
                    tmp.add(Calendar.MONTH, 1);
                }
                DateRange dateRange = new DateRange(to.get(Calendar.YEAR), to.get(Calendar.MONTH));
                dateRanges.add(dateRange);
            }
        }
        return dateRanges;
    }

    /**
     * Strictly before, so equal instants count as invalid.
     */
    public boolean isValid() {
        if (from.before(to)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when from and to fall on the same day by DateUtil.isSameDay.
     */
    private boolean isDateRange() {
        return DateUtil.isSameDay(from, to);
    }

    /**
     * True for a range with equal WEEK_OF_YEAR fields that runs exactly seven days. Week numbering
     * follows the default Calendar's locale.
     */
    public boolean isWeekRange() {
        Calendar nextDay = Calendar.getInstance();
        if (from.get(Calendar.WEEK_OF_YEAR) != to.get(Calendar.WEEK_OF_YEAR)) {
            return false;
        }
        nextDay.setTime(to.getTime());
        nextDay.add(Calendar.DATE, 1);

        Calendar nextWeek = Calendar.getInstance();
        nextWeek.setTime(from.getTime());
        nextWeek.add(Calendar.WEEK_OF_YEAR, 1);

        // Example: from a Sunday to the following Saturday. to plus one day is the next Sunday,
        // the same day as from plus one week.
        return DateUtil.isSameDay(nextWeek, nextDay);
    }

    /**
     * Only the MONTH fields are compared first. The span must then end the day before from's day
     * in the next month, which with equal months means day 1 through the last day.
     */
    public boolean isMonthRange() {
        if (from.get(Calendar.MONTH) != to.get(Calendar.MONTH)) {
            return false;
        }
        Calendar nextDay = Calendar.getInstance();
        nextDay.setTime(to.getTime());
        nextDay.add(Calendar.DAY_OF_MONTH, 1);

        Calendar nextMonth = Calendar.getInstance();
        //时间加一个月
        nextMonth.setTime(from.getTime());
        nextMonth.add(Calendar.MONTH, 1);

        // Example: from on day 1 of month 4 and to on its last day give day 1 of month 5 on both
        // sides.
        return DateUtil.isSameDay(nextMonth, nextDay);
    }

    /**
     * Same test as isMonthRange at year scale: the span must run from the same day to the day
     * before that day one year later.
     */
    public boolean isYearRange() {
        if (from.get(Calendar.YEAR) != to.get(Calendar.YEAR)) {
            return false;
        }
        Calendar nextDay = Calendar.getInstance();
        nextDay.setTime(to.getTime());
        //时间加一天
        nextDay.add(Calendar.DATE, 1);

        Calendar nextYear = Calendar.getInstance();
        nextYear.setTime(from.getTime());
        //时间加一年
        nextYear.add(Calendar.YEAR, 1);

        return DateUtil.isSameDay(nextYear, nextDay);
    }

    //是否是今天
    public boolean isToday() {
        // Needs a single-day range, and that day must be the current day.
        return isDateRange() && DateUtil.isSameDay(from, Calendar.getInstance());
    }

    //判断是否是这一周
    public boolean isThisWeek() {
        //获取这周第一天和最后一天
        DateRange thisWeek = getThisWeekRange();
        // Only the days are compared, not the times, so any range from this week's Sunday to its
        // Saturday matches.
        Calendar firstDay = thisWeek.getFromCalendar();
        Calendar lastDay = thisWeek.getToCalendar();
        //判断
        return DateUtil.isSameDay(firstDay, from) && DateUtil.isSameDay(lastDay, to);
    }

    //判断是否是上一周
    public boolean isLastWeek() {
        //获取上一周第一天和最后一天
        DateRange lastWeek = getLastWeekRange();
        Calendar firstDay = lastWeek.getFromCalendar();
        Calendar lastDay = lastWeek.getToCalendar();
        //判断
        return DateUtil.isSameDay(firstDay, from) && DateUtil.isSameDay(lastDay, to);
    }

    //判断是否是这个月
    public boolean isThisMonth() {
        //获取这个月的第一天和最后一天
        DateRange thisMonth = getThisMonthRange();
        Calendar firstDay = thisMonth.getFromCalendar();
        Calendar lastDay = thisMonth.getToCalendar();
        //判断
        return DateUtil.isSameDay(firstDay, from) && DateUtil.isSameDay(lastDay, to);
    }

    //判断是否是上个月
    public boolean isLastMonth() {
        //获取上个月的第一天和最后一天
        DateRange lastMonth = getLastMonthRange();
        Calendar firstDay = lastMonth.getFromCalendar();
        Calendar lastDay = lastMonth.getToCalendar();
        //判断
        return DateUtil.isSameDay(firstDay, from) && DateUtil.isSameDay(lastDay, to);
    }

    //判断是否是最近4周
    public boolean isLast4Weeks() {
        //获取最近4周的第一天和最后一天
        DateRange last4Weeks = getLast4WeeksRange();
        Calendar firstDay = last4Weeks.getFromCalendar();
        Calendar lastDay = last4Weeks.getToCalendar();
        //判断
        return DateUtil.isSameDay(firstDay, from) && DateUtil.isSameDay(lastDay, to);
    }

    /**
     * Matches when the range runs from the same day two months ago to today, compared by day.
     */
    public boolean isLast2Months() {
        //获取最近2月的第一天和最后一天
        DateRange last2MonthRange = getLast2MonthRange();
        Calendar firstDay = last2MonthRange.getFromCalendar();
        Calendar lastDay = last2MonthRange.getToCalendar();
        //判断
        return DateUtil.isSameDay(firstDay, from) && DateUtil.isSameDay(lastDay, to);
    }

    /**
     * Matches when the range runs from the same day four months ago to today, compared by day.
     */
    public boolean isLast4Months() {
        //获取最近4月的第一天和最后一天
        DateRange last4MonthRange = getLast4MonthRange();
        Calendar firstDay = last4MonthRange.getFromCalendar();
        Calendar lastDay = last4MonthRange.getToCalendar();
        //判断
        return DateUtil.isSameDay(firstDay, from) && DateUtil.isSameDay(lastDay, to);
    }

    //判断是否是这一年
    public boolean isThisYear() {
        Calendar now = Calendar.getInstance();
        // A partial year in the current year does not match, because isYearRange must also hold.
        return isYearRange() && from.get(Calendar.YEAR) == now.get(Calendar.YEAR);
    }

    //判断是否是上一年
    public boolean isLastYear() {
        Calendar now = Calendar.getInstance();
        // Matches a whole-year range for the previous calendar year.
        return isYearRange() && from.get(Calendar.YEAR) + 1 == now.get(Calendar.YEAR);
    }

    //判断是否是所有
    public boolean isAll() {
        //获取所有时间跨度的第一天和最后一天
        DateRange dateRange = getAll();
        Calendar firstDay = dateRange.getFromCalendar();
        Calendar lastDay = dateRange.getToCalendar();
        //判断
        return DateUtil.isSameDay(firstDay, from) && DateUtil.isSameDay(lastDay, to);
    }

    /**
     * Branch order matters: a single day is tested first, then whole month, then whole year.
     * Seven-day weeks and custom spans fall through to the two-date label.
     */
    public String getText() {
        if (isDateRange()) {
            return DateUtil.formatDate(from.getTime(), "MMMM dd,yyyy");
        } else if (isMonthRange()) {
            return DateUtil.formatDate(from.getTime(), "MMMM yyyy");
        } else if (isYearRange()) {
            return DateUtil.formatDate(from.getTime(), "yyyy");
        } else {
            return DateUtil.formatDate(from.getTime(), "MMM dd,yy") + " - " + DateUtil.formatDate(to.getTime(), "MMM dd,yy");
        }
    }

    public String getText4Summary(Resources resources) {
        if (isDateRange()) {
            return DateUtil.formatDate(from.getTime(), "MMM d, yyyy");
        } else if (isMonthRange()) {
            return DateUtil.formatDate(from.getTime(), "MMMM yyyy");
        } else if (isYearRange()) {
            // The year is passed as an argument to the year_format string resource.
            return resources.getString(R.string.year_format, DateUtil.formatDate(from.getTime(), "yyyy"));
        } else {
            return DateUtil.formatDate(from.getTime(), "MMM d") + " - " + DateUtil.formatDate(to.getTime(), "MMM d");
        }
    }

    /**
     * Moves the range one unit of its own kind forward when nextRange is true, otherwise back.
     */
    public void add(boolean nextRange) {
        int addCount;
        if (nextRange) {
            addCount = 1;
        } else {
            addCount = -1;
        }

        if (isDateRange()) {
            from.add(Calendar.DATE, addCount);
            to.add(Calendar.DATE, addCount);
        } else if (isWeekRange()) {
            // Week ranges shift both ends by seven days, keeping Sunday to Saturday.
            from.add(Calendar.WEEK_OF_YEAR, addCount);
            to.add(Calendar.WEEK_OF_YEAR, addCount);
        } else if (isMonthRange()) {
            from.add(Calendar.MONTH, addCount);
            // from stays on day 1, and to is rebuilt from it as one month later minus one day. The
            // set call leaves to's 23:59:59 time untouched, so month lengths stay correct.
            to.set(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
            to.add(Calendar.MONTH, 1);
            to.add(Calendar.DATE, -1);
        } else if (isYearRange()) {
            from.add(Calendar.YEAR, addCount);
            to.set(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
            to.add(Calendar.YEAR, 1);
            to.add(Calendar.DATE, -1);
        } else {
            // Any other span becomes the whole month after or before from's month.
            int sourceMonth = from.get(Calendar.MONTH);
            // A lenient Calendar rolls sourceMonth + addCount over: month 0 with -1 becomes month
            // 11 of the previous year.
            from.set(from.get(Calendar.YEAR), sourceMonth + addCount, 1);
            to.set(from.get(Calendar.YEAR), from.get(Calendar.MONTH), 1);
            to.add(Calendar.MONTH, 1);
            to.add(Calendar.DATE, -1);
        }
    }

    @Override
    public String toString() {
        // The two Date.toString values are joined by "to" with no spaces.
        return getFrom() + "to" + getTo();
    }

    public String getFromFormat(String needFormat) {
        return DateUtil.formatDate(from.getTime(), needFormat);
    }

    public String getToFormat(String needFormat) {
        return DateUtil.formatDate(to.getTime(), needFormat);
    }

    //获取今天
    public static DateRange getTodayRange() {
        Calendar now = Calendar.getInstance();
        return new DateRange(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
    }

    //获取这周第一天(Sunday)和最后一天(Saturday)
    public static DateRange getThisWeekRange() {
        Calendar startCalendar = Calendar.getInstance();
        // DAY_OF_WEEK 1 is Calendar.SUNDAY and 7 is Calendar.SATURDAY. Stepping back to Sunday and
        // forward to Saturday by days keeps the week Sunday to Saturday in every locale.
        startCalendar.add(Calendar.DATE, Calendar.SUNDAY - startCalendar.get(Calendar.DAY_OF_WEEK));
        Calendar endCalendar = Calendar.getInstance();
        // Example: on a Wednesday, DAY_OF_WEEK is 4, so the start moves back 3 days to Sunday and
        // the end moves forward 3 days to Saturday.
        endCalendar.add(Calendar.DATE, Calendar.SATURDAY - endCalendar.get(Calendar.DAY_OF_WEEK));
        return new DateRange(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH), endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), endCalendar.get(Calendar.DAY_OF_MONTH));
    }

    //获取上一周第一天(Sunday)和最后一天(Saturday)
    public static DateRange getLastWeekRange() {
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.add(Calendar.DATE, Calendar.SUNDAY - startCalendar.get(Calendar.DAY_OF_WEEK));
        // The start and end from this week are each moved back 7 days.
        startCalendar.add(Calendar.DATE, -7);
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.add(Calendar.DATE, Calendar.SATURDAY - endCalendar.get(Calendar.DAY_OF_WEEK));
        endCalendar.add(Calendar.DATE, -7);
        return new DateRange(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH), endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), endCalendar.get(Calendar.DAY_OF_MONTH));
    }

    //获取这个月第一天和最后一天
    public static DateRange getThisMonthRange() {
        Calendar now = Calendar.getInstance();
        return new DateRange(now.get(Calendar.YEAR), now.get(Calendar.MONTH));
    }

    //获取上个月第一天和最后一天
    public static DateRange getLastMonthRange() {
        Calendar now = Calendar.getInstance();
        //时间减一个月
        now.add(Calendar.MONTH, -1);
        return new DateRange(now.get(Calendar.YEAR), now.get(Calendar.MONTH));
    }

    //获取最近4周(Sunday to this week)第一天和最后一天
    public static DateRange getLast4WeeksRange() {
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.add(Calendar.DATE, Calendar.SUNDAY - startCalendar.get(Calendar.DAY_OF_WEEK));
        startCalendar.add(Calendar.DATE, -7 * (4 - 1));// back 3 more weeks from this week's Sunday
        // The end is today, so the span covers three full past weeks plus the current week so far,
        // 22 to 28 days in all.
        Calendar endCalendar = Calendar.getInstance();
        return new DateRange(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH), endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), endCalendar.get(Calendar.DAY_OF_MONTH));
    }

    //获取最近2月第一天和最后一天
    public static DateRange getLast2MonthRange() {
        Calendar startCalendar = Calendar.getInstance();
        //时间减2个月
        startCalendar.add(Calendar.MONTH, -2);
        Calendar endCalendar = Calendar.getInstance();
        return new DateRange(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH), endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), endCalendar.get(Calendar.DAY_OF_MONTH));
    }

    //获取最近4月第一天和最后一天
    public static DateRange getLast4MonthRange() {
        Calendar startCalendar = Calendar.getInstance();
        //时间减4个月
        startCalendar.add(Calendar.MONTH, -4);
        Calendar endCalendar = Calendar.getInstance();
        return new DateRange(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH), endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), endCalendar.get(Calendar.DAY_OF_MONTH));
    }

    //获取这一年第一天和最后一天
    public static DateRange getThisYearRange() {
        Calendar now = Calendar.getInstance();
        return new DateRange(now.get(Calendar.YEAR));
    }

    //获取上一年第一天和最后一天
    public static DateRange getLastYearRange() {
        Calendar now = Calendar.getInstance();
        //时间减1年
        now.add(Calendar.YEAR, -1);
        return new DateRange(now.get(Calendar.YEAR));
    }

    //获取时间跨度所有 从20年前到现在
    public static DateRange getAll() {
        Calendar startCalendar = Calendar.getInstance();
        //时间减20年
        startCalendar.add(Calendar.YEAR, -20);
        Calendar now = Calendar.getInstance();
        return new DateRange(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH), now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Checks run in this order and the first match wins. Ranges that match no preset map to
     * Custom.
     */
    public int getIndexDateRange() {
        if (isToday()) {
            return DateRangeDialog.DateRangeType.Today.index;
        } else if (isThisWeek()) {
            return DateRangeDialog.DateRangeType.ThisWeek.index;
        } else if (isLastWeek()) {
            return DateRangeDialog.DateRangeType.LastWeek.index;
        } else if (isThisMonth()) {
            return DateRangeDialog.DateRangeType.ThisMonth.index;
        } else if (isLastMonth()) {
            return DateRangeDialog.DateRangeType.LastMonth.index;
        } else if (isLast4Weeks()) {
            return DateRangeDialog.DateRangeType.Last4Week.index;
        } else if (isLast2Months()) {
            return DateRangeDialog.DateRangeType.Last2Month.index;
        } else if (isLast4Months()) {
            return DateRangeDialog.DateRangeType.Last4Month.index;
        } else if (isThisYear()) {
            return DateRangeDialog.DateRangeType.ThisYear.index;
        } else if (isLastYear()) {
            return DateRangeDialog.DateRangeType.LastYear.index;
        } else if (isAll()) {
            return DateRangeDialog.DateRangeType.All.index;
        } else {
            return DateRangeDialog.DateRangeType.Custom.index;
        }
    }

    /**
     * Resolves one label per DateRangeType constant, in the enum's declaration order.
     */
    public static List<String> getDateRangeValues(Context context) {
        List<String> dateRangeStrings = new ArrayList<>();
        DateRangeDialog.DateRangeType[] dateRangeTypes = DateRangeDialog.DateRangeType.values();
        for (DateRangeDialog.DateRangeType dateRangeType : dateRangeTypes) {
            dateRangeStrings.add(context.getString(dateRangeType.res));
        }
        return dateRangeStrings;
    }
}
