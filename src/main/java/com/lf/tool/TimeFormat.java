package com.lf.tool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Parses and formats the time texts the server sends ("yyyy-MM-dd HH:mm:ss" and shorter forms).
 */
public class TimeFormat {

    private static final String[] SERVER_PATTERNS = {
            "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss"};

    /**
     * @return the date, or null when the text does not match the pattern
     */
    public static Date getDate(String time, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(time);
        } catch (Exception e) {
            return null;
        }
    }

    public static String formatTime(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * A server time shown to the minute, e.g. "2021-03-29 11:22".
     */
    public static String formatTime(String time) {
        return reformat(time, "yyyy-MM-dd HH:mm");
    }

    /**
     * The day of a server time, e.g. "2021-03-29".
     */
    public static String formatTimeYMD(String time) {
        return reformat(time, "yyyy-MM-dd");
    }

    /**
     * The day of a server time in the given pattern, e.g. "yyyy.MM.dd".
     */
    public static String formatTimeYMD(String time, String pattern) {
        return reformat(time, pattern);
    }

    /**
     * The clock time of a server time, e.g. "11:22".
     */
    public static String formatHour(String time) {
        return reformat(time, "HH:mm");
    }

    /**
     * Texts that match none of the server forms are returned as they are.
     */
    private static String reformat(String time, String pattern) {
        Date date = parseServerTime(time);
        if (date == null) {
            return time;
        }
        return formatTime(date, pattern);
    }

    private static Date parseServerTime(String time) {
        if (time == null) {
            return null;
        }
        String text = time.trim();
        if (text.matches("\\d{13}")) {
            return new Date(Long.parseLong(text));
        }
        if (text.matches("\\d{10}")) {
            return new Date(Long.parseLong(text) * 1000);
        }
        for (String pattern : SERVER_PATTERNS) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
                format.setLenient(false);
                return format.parse(text);
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }
}
