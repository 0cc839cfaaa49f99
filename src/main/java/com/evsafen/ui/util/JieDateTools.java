package com.evsafen.ui.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as text. Every pattern is a SimpleDateFormat pattern in the default locale and time zone.
 */
public class JieDateTools {

    public static String getTodayString() {
        return getTodayString("yyyy/MM/dd HH:mm:ss");
    }

    public static String getTodayString(String pattern) {
        return getStringFromDate(new Date(), pattern);
    }

    public static String getDateFromToday(int days, String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return getStringFromDate(calendar.getTime(), pattern);
    }

    /**
     * Parses the start of the text; trailing text is ignored. Null when it does not parse.
     */
    public static Date getDateFromString(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getStringFromDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String getDateStringFromTime(long time, String pattern) {
        return getStringFromDate(new Date(time), pattern);
    }

    public static Date addHour(Date date, int hours) {
        return new Date(date.getTime() + hours * 3600000L);
    }

    /**
     * -1, 0 or 1 as the first date is before, equal to or after the second.
     */
    public static int compareDate(String first, String second, String pattern) {
        return Integer.signum(getDateFromString(first, pattern).compareTo(getDateFromString(second, pattern)));
    }

    /**
     * Whole minutes from now to the date, truncated toward zero; negative in the past.
     */
    public static int timeIntervalSinceNowMinute(Date date) {
        return (int) ((date.getTime() - System.currentTimeMillis()) / 60000);
    }

    public static long getTime() {
        return System.currentTimeMillis();
    }
}
