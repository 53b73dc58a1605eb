package com.jalsarel.webserverar.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date formatting in the device's zone, and elapsed time as HH:mm:ss.
 */
public class DateTimeUtil {

    public static String convertToString(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Not lenient: "2020-13-05 19:00" is refused rather than rolled into the next year.
     */
    public static Date parseToDate(String text, String pattern) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        return format.parse(text);
    }

    /**
     * 90500 ms gives "00:01:30"; hours are not wrapped at a day.
     */
    public static String convertDuration(long ms) {
        long seconds = ms / 1000;
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
