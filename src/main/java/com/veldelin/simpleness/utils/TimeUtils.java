/*
 * Turns an epoch-millisecond timestamp into a short display label by testing it against wider and
 * wider windows measured from midnight of the current day in the default time zone: under a minute
 * ago, today, the day before, this Monday-based week, this calendar year, or older. getTime gives
 * only the bucket word or date, while getDetailTime adds the HH:mm clock time to every bucket
 * older than today. Branch order matters because the windows nest: isWeek and isYear also accept
 * today's times, so they are only reached after the narrower tests fail. Day names and dates use
 * the default locale.
 */
package com.veldelin.simpleness.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
    public static String getTime(long time){
        String result="";
        // Zero or negative timestamps give an empty string instead of a 1970 date.
        if(time<=0){
            return result;
        }
        if(isToday(time)){
            // A time between zero and one minute behind the clock gets the "刚刚" label; a later
            // time today that is ahead of the clock falls through to HH:mm.
            if(isJust(time)){
                result = "刚刚";
            }else{
                Date date = new Date(time);
                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                result = format.format(date);
            }
        }else if(isYesterday(time)){
            result = "昨天";
        }else if (isWeek(time)) {
            result = formatTime(time,"E");
        }else if (isYear(time)) {
            result = formatTime(time,"M月dd日");
        }else {
            result = formatTime(time,"yyy年M月d日");
        }
        return result;
    }

    public static String getDetailTime(long time){
        String result = "";
        if(time<=0){
            return result;
        }
        if(isToday(time)){
            if(isJust(time)){
                result = "刚刚";
            }else{
                Date date = new Date(time);
                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                result = format.format(date);
            }
        }else if(isYesterday(time)) {
            // Same buckets as getTime, but each bucket older than today also carries the clock
            // time.
            result = "昨天 " + formatTime(time, "HH:mm");
        }else if(isWeek(time)){
            result = formatTime(time,"E HH:mm");
        }else if(isYear(time)){
            result = formatTime(time,"M月dd日 HH:mm");
        }else{
            result = formatTime(time,"yyy年M月d日 HH:mm");
        }
        return result;
    }

    /** "刚刚" 的范围：一分钟以内 */
    private static final long JUST_RANGE = 60 * 1000;

    /**
     * 是否在一分钟以内
     */
    public static boolean isJust(long time) {
        long diff = System.currentTimeMillis() - time;
        // Requiring diff >= 0 keeps times ahead of the clock out of the one-minute window.
        return diff >= 0 && diff < JUST_RANGE;
    }

    /**
     * 是否为今天
     */
    public static boolean isToday(long time) {
        return time >= startOfToday();
    }

    /**
     * 是否为昨天
     */
    public static boolean isYesterday(long time) {
        long today = startOfToday();
        // Fixed 24-hour window ending at today's midnight: with midnight at T, yesterday is [T -
        // 86400000, T).
        return time < today && time >= today - 24 * 60 * 60 * 1000L;
    }

    /**
     * 是否在本周之内(周一为一周的第一天)
     */
    public static boolean isWeek(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startOfToday());
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // 距本周一的天数，周日为6
        int daysFromMonday = (dayOfWeek + 5) % 7;
        // Calendar.add rolls back across month and year boundaries, so a Monday in the previous
        // month is still found.
        calendar.add(Calendar.DAY_OF_MONTH, -daysFromMonday);
        return time >= calendar.getTimeInMillis();
    }

    /**
     * 是否为今年
     */
    public static boolean isYear(long time) {
        Calendar now = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Compares only the YEAR field of both instants, so 1 January and 31 December of the same
        // year both match.
        return now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR);
    }

    /**
     * Midnight of the current day in the default time zone; the today, yesterday and week windows
     * are all anchored on this instant.
     */
    private static long startOfToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * A new SimpleDateFormat is made on each call, so no formatter state is shared between
     * callers.
     */
    private static String formatTime(long time,String p){
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat(p);
        return format.format(date);
    }
}
