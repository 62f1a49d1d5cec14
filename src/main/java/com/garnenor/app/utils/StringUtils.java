/*
 * String checks and formatting: blank, email and phone tests by precompiled patterns, a width
 * count that weights non-ASCII characters as 2, and friendly_time, which turns a timestamp into a
 * relative Chinese phrase.
 */
package com.garnenor.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class StringUtils {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");
    /**
     * Accepts exactly 11 digits starting with 1, such as 13800000000; spaces or a leading + fail.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final String[] DATE_FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    public static boolean isEmpty(String input) {
        // Whitespace-only input counts as empty.
        return input == null || input.trim().length() == 0;
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    public static boolean isPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    public static boolean isEmailorPhone(String input) {
        return isEmail(input) || isPhone(input);
    }

    /** 字符串长度，中文等非ASCII字符按2计算 */
    public static int getStrLength(String input) {
        int length = 0;
        // A null input throws. Example: ab中 gives 1 + 1 + 2 = 4. Characters outside the BMP are
        // two chars, so each counts 4.
        for (int i = 0; i < input.length(); i++) {
            length += input.charAt(i) < 128 ? 1 : 2;
        }
        return length;
    }

    /** 以友好的方式显示时间，如"刚刚"、"5分钟前"；无法解析时原样返回 */
    public static String friendly_time(String sdate) {
        if (isEmpty(sdate)) {
            return "";
        }
        Date time = null;
        // Formats are tried from most to least specific, stopping at the first that parses. Order
        // matters because parse accepts a prefix, so the date-only format would also match a full
        // timestamp and drop its time.
        for (String format : DATE_FORMATS) {
            try {
                time = new SimpleDateFormat(format, Locale.CHINA).parse(sdate.trim());
                break;
            } catch (ParseException e) {
                time = null;
            }
        }
        if (time == null) {
            return sdate;
        }
        // A future time gives a negative diff and falls into the first branch.
        long diff = System.currentTimeMillis() - time.getTime();
        if (diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff < 60 * 60 * 1000L) {
            // Integer division rounds down: 150 seconds gives 2 minutes.
            return diff / (60 * 1000L) + "分钟前";
        }
        if (diff < 24 * 60 * 60 * 1000L) {
            // Example: 23.9 hours gives 23.
            return diff / (60 * 60 * 1000L) + "小时前";
        }
        // From 24 hours on, calendar days are counted, so a time on the previous calendar day
        // gives 1 and reads as yesterday.
        int days = daysBetween(time, new Date());
        if (days <= 1) {
            return "昨天";
        }
        if (days <= 10) {
            return days + "天前";
        }
        // Beyond 10 days only the date is shown.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(time);
    }

    /**
     * Steps from forward one day at a time until its year and day of year match to's. The loop
     * stops at 11, so every larger gap reads as 11, which is enough for the 10-day cutoff.
     */
    private static int daysBetween(Date from, Date to) {
        Calendar start = Calendar.getInstance();
        start.setTime(from);
        Calendar end = Calendar.getInstance();
        end.setTime(to);
        int days = 0;
        while (start.get(Calendar.YEAR) != end.get(Calendar.YEAR)
                || start.get(Calendar.DAY_OF_YEAR) != end.get(Calendar.DAY_OF_YEAR)) {
            start.add(Calendar.DAY_OF_YEAR, 1);
            if (++days > 10) {
                break;
            }
        }
        return days;
    }
}
