/*
 * Date and time helpers for formatting, parsing and day comparisons, all in the device's default
 * time zone. Units differ by method: formatTime, parseTime, isSameDay, dayNumber, formatTimeAgo,
 * endOfDay and getTimeDaysFromNow work in milliseconds. formatChatTime and the isToday,
 * isYesterday, isWithinWeek, isThisYear and isSameDate checks take seconds and multiply by 1000.
 * formatChatTime chains those day checks, and formatDateWithWeekday builds on formatTime.
 */
package com.android.airayi.util;

import android.annotation.SuppressLint;
import android.text.format.DateUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtils {

    /**
     * 获取格式化的时间字符串
     *
     * @param time      时间（毫秒）
     * @param formatter 时间格式，如 "yyyy-MM-dd", "mm:ss"
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatTime(long time, String formatter) {
        // 0 is treated as no time and formats to an empty string rather than the epoch.
        if (0 == time) {
            return "";
        }
        // A new formatter is made on each call, so no formatter instance is shared between
        // callers.
        DateFormat format = new SimpleDateFormat(formatter);
        return format.format(new Date(time));
    }

    /**
     * 获取时间字符串对应的时间毫秒数
     *
     * @param time      时间字符串
     * @param formatter 时间字符串格式
     */
    @SuppressLint("SimpleDateFormat")
    public static long parseTime(String time, String formatter) {
        DateFormat format = new SimpleDateFormat(formatter);
        try {
            return format.parse(time).getTime();
        } catch (Exception e) {
            // Any exception from parsing is logged and the method returns 0, the same value as the
            // epoch.
            ThrowableExtension.printStackTrace(e);
        }
        return 0;
    }

    /**
     * 获取时间字符串对应的时间毫秒数
     *
     * @param time      时间字符串
     * @param formatter 时间字符串格式
     */
    public static long parseTimeOrThrow(String time, String formatter) throws ParseException {
        DateFormat format = new SimpleDateFormat(formatter);
        // Unlike parseTime, a parse failure reaches the caller as ParseException.
        return format.parse(time).getTime();
    }

    /**
     * 判断两个时间戳（毫秒）是否在本地时区的同一天
     */
    public static boolean isSameDay(long time1, long time2) {
        long diff = time1 - time2;
        // Instants a full day or more apart cannot share a local date, so the day-number
        // comparison runs only inside that window.
        if (diff < DateUtils.DAY_IN_MILLIS && diff > -DateUtils.DAY_IN_MILLIS) {
            return dayNumber(time1) == dayNumber(time2);
        }
        return false;
    }

    public static long dayNumber(long time) {
        // The zone offset in effect at that instant is added before dividing, so the index counts
        // local days; in UTC+8, 16:00 UTC already gives the next day's index.
        return (time + TimeZone.getDefault().getOffset(time)) / DateUtils.DAY_IN_MILLIS;
    }

    /**
     * 时间戳转周几
     */
    public static String formatDateWithWeekday(long timeMillis) {
        String timeStr = formatTime(timeMillis, "yyyy-MM-dd");
        if (timeStr.isEmpty()) {
            return "";
        }
        // The fixed offsets rely on the yyyy-MM-dd layout with a four-digit year.
        String yearStr = timeStr.substring(0, 4);
        String monthStr = timeStr.substring(5, 7);
        String dayStr = timeStr.substring(8, 10);

        int year = Integer.parseInt(yearStr);
        int month = Integer.parseInt(monthStr);
        int day = Integer.parseInt(dayStr);
        String weekday = "";
        // The Calendar starts at the current time and only its date fields are replaced; the time
        // of day does not change the weekday.
        Calendar rightNow = Calendar.getInstance();
        rightNow.set(Calendar.YEAR, year);
        rightNow.set(Calendar.MONTH, month - 1);
        rightNow.set(Calendar.DAY_OF_MONTH, day);
        int dayOfWeek = rightNow.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so exactly one of these branches
        // matches.
        if (dayOfWeek == 1) {
            weekday += "星期日";
        }

        if (dayOfWeek == 2) {
            weekday += "星期一";
        }

        if (dayOfWeek == 3) {
            weekday += "星期二";
        }

        if (dayOfWeek == 4) {
            weekday += "星期三";
        }

        if (dayOfWeek == 5) {
            weekday += "星期四";
        }

        if (dayOfWeek == 6) {
            weekday += "星期五";
        }

        if (dayOfWeek == 7) {
            weekday += "星期六";
        }
        // substring(5) drops the year and its dash, leaving MM-dd before the weekday name.
        return timeStr.substring(5) + " " + weekday;
    }

    /**
     * 返回时间戳的短表示，给聊天列表用的
     */
    public static String formatChatTime(long timestamp) {
        if (0 == timestamp) {
            return "";
        }

        Calendar cal = Calendar.getInstance();
        // The argument is in seconds, unlike formatTime.
        cal.setTimeInMillis(timestamp * 1000);
        int y = cal.get(Calendar.YEAR);
        int m = cal.get(Calendar.MONTH);
        int d = cal.get(Calendar.DAY_OF_MONTH);

        int hh = cal.get(Calendar.HOUR_OF_DAY);
        int mm = cal.get(Calendar.MINUTE);
        int week = cal.get(Calendar.DAY_OF_WEEK);
        // Indexed with DAY_OF_WEEK - 1, since that field is 1 for Sunday.
        String[] weeks = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

        // Checks run from narrowest to widest and the first match wins: today, yesterday, the last
        // seven local days, this year, then a full date.
        if (isToday(timestamp)) {
            return String.format("%02d:%02d", hh, mm);
        }

        if (isYesterday(timestamp)) {
            return String.format("昨天 %02d:%02d", hh, mm);
        }

        if (isWithinWeek(timestamp)) {
            return String.format("%s %02d:%02d", weeks[week - 1], hh, mm);
        }

        if (isThisYear(timestamp)) {
            // Calendar.MONTH is zero-based, hence m + 1.
            return String.format("%02d-%02d %02d:%02d", m + 1, d, hh, mm);
        }

        return String.format("%d-%02d-%02d %02d:%02d", y, m + 1, d, hh, mm);
    }

    /**
     * 是否今天
     *
     * @param utcTimeSeconds 时间戳
     */
    public static boolean isToday(long utcTimeSeconds) {
        long now = nowSeconds();
        return isSameDate(now, utcTimeSeconds);
    }

    /**
     * 是否昨天
     *
     * @param utcTimeSeconds 时间戳
     */
    public static boolean isYesterday(long utcTimeSeconds) {
        long now = nowSeconds();
        // One day of seconds is taken off now; the timestamp counts as yesterday if it falls on
        // that local date.
        now = now - 86400;
        return isSameDate(utcTimeSeconds, now);
    }

    /**
     * 是否一周内
     *
     * @param utcTimeSeconds 时间戳
     */
    public static boolean isWithinWeek(long utcTimeSeconds) {
        // 之前6天内(包括6天前的+一天的剩余小时)
        long newTime = nowSeconds() - 6 * 86400;
        // The lower bound is the hour, minute, second and millisecond zeroed on the day six days
        // back, so today and the six days before it count.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(newTime * 1000);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Converted back to seconds so it compares with the argument.
        newTime = (int) (cal.getTimeInMillis() / 1000);

        return utcTimeSeconds >= newTime;
    }

    /**
     * 是否今年
     *
     * @param utcTimeSeconds 时间戳
     */
    public static boolean isThisYear(long utcTimeSeconds) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(utcTimeSeconds * 1000);
        // Only the local calendar years are compared.
        int y1 = cal.get(Calendar.YEAR);

        cal = Calendar.getInstance();
        cal.setTime(new Date());
        int y2 = cal.get(Calendar.YEAR);

        return y1 == y2;
    }

    /**
     * 是否同一天
     *
     * @param utcTimeSeconds1 时间戳
     * @param utcTimeSeconds2 时间戳
     */
    public static boolean isSameDate(long utcTimeSeconds1, long utcTimeSeconds2) {
        Calendar cal = Calendar.getInstance();
        // One Calendar is reused for both timestamps; the first year, month and day are read
        // before it is reset.
        cal.setTimeInMillis(utcTimeSeconds1 * 1000);
        int y1 = cal.get(Calendar.YEAR);
        int m1 = cal.get(Calendar.MONTH);
        int d1 = cal.get(Calendar.DAY_OF_MONTH);

        cal.setTimeInMillis(utcTimeSeconds2 * 1000);
        int y2 = cal.get(Calendar.YEAR);
        int m2 = cal.get(Calendar.MONTH);
        int d2 = cal.get(Calendar.DAY_OF_MONTH);

        if (y1 != y2 || m1 != m2 || d1 != d2) {
            return false;
        }
        return true;
    }

    /**
     * 当前时间戳（秒）
     */
    public static int nowSeconds() {
        long now = nowMillis();
        // Integer division drops the milliseconds.
        return (int) (now / 1000);
    }

    /**
     * 当前时间戳（毫秒）
     */
    public static long nowMillis() {
        Date date = new Date();
        return date.getTime();
    }

    public static String formatTimeAgo(long timeInMills) {
        String timestampString = "";
        long curTime = System.currentTimeMillis();
        long secondsAgo = curTime - timeInMills;
        // The difference is in milliseconds and buckets use floor division: 150000 ms is past one
        // minute and gives 2分钟前, while zero or a negative difference gives 刚刚.
        if (secondsAgo <= DateUtils.MINUTE_IN_MILLIS) {
            timestampString = "刚刚";
        } else if (secondsAgo > DateUtils.MINUTE_IN_MILLIS && secondsAgo <= DateUtils.HOUR_IN_MILLIS) {//1小时内
            long min = secondsAgo / DateUtils.MINUTE_IN_MILLIS;
            timestampString = min + "分钟前";
        } else if (secondsAgo > DateUtils.HOUR_IN_MILLIS && secondsAgo <= DateUtils.DAY_IN_MILLIS) {//1天内
            long hour = secondsAgo / DateUtils.HOUR_IN_MILLIS;
            timestampString = hour + "小时前";
        } else if (secondsAgo > DateUtils.DAY_IN_MILLIS && secondsAgo <= (7 * DateUtils.DAY_IN_MILLIS)) {//1周内
            long days = secondsAgo / DateUtils.DAY_IN_MILLIS;
            timestampString = days + "天前";
        } else if (secondsAgo > (7 * DateUtils.DAY_IN_MILLIS)) {
            // Anything older than seven days falls back to a two-digit-year date.
            timestampString = formatTime(timeInMills, "yy-MM-dd");
        }
        return timestampString;
    }

    public static long getTimeDaysFromNow(int days) {
        // Negative days give a time in the past.
        return nowMillis() + daysToMillis(days);
    }

    public static long endOfDay(long epoch) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(epoch);
        // 把时间调到第二天零点
        cal.set(Calendar.HOUR_OF_DAY, 24);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    public static long daysToMillis(int days) {
        // The 24L literal makes the product long from the start: 30 days is 2,592,000,000 ms,
        // above Integer.MAX_VALUE.
        return days * 24L * 3600 * 1000;
    }
}
