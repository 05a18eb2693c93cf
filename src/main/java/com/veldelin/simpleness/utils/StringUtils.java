/*
 * Small string helpers: an emptiness check, whole-number formatting, splitting, HTML entity
 * unescaping, parsing one fixed date format, and joining search history with a fixed separator.
 */
package com.veldelin.simpleness.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 字符串工具类
 */
public class StringUtils {

    /** 搜索历史各条之间的分隔符，SearchHistoryUtils 按它拆分 */
    private static final String SEARCH_HISTORY_SEPARATOR = "-_-";

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 去掉小数末尾多余的0，例如 5.0 → "5"，2.50 → "2.5"
     */
    public static String cleanDecimalZero(double value) {
        // A double equals its long cast only when it has no fractional part; for example, 5.0
        // becomes "5", while 2.5 keeps String.valueOf's form.
        if (value == (long) value) {
            return String.valueOf((long) value);
        }
        return String.valueOf(value);
    }

    /**
     * 按分隔符拆分字符串，limit 与 String.split 的含义相同
     */
    public static String[] convertStrToArray(String str, String separator, int limit) {
        if (str == null) {
            return new String[0];
        }
        // The separator is a regular expression for String.split, so characters such as "." or "|"
        // need escaping.
        return str.split(separator, limit);
    }

    /**
     * 把内容中转义过的 HTML 字符还原，用于显示
     */
    public static String escapeSpecialHTML(String str) {
        if (str == null) {
            return "";
        }
        // &amp; is replaced last, so "&amp;lt;" becomes "&lt;" rather than "<".
        return str.replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&quot;", "\"")
                .replace("&#39;", "'")
                .replace("&nbsp;", " ")
                .replace("&amp;", "&");
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" 格式的时间转为毫秒值，无法解析时返回0
     */
    public static long getDateLong(String time) {
        if (isEmpty(time)) {
            return 0;
        }
        try {
            // A new SimpleDateFormat is made for each call because instances are not thread-safe.
            // Parsing uses the default time zone.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 把搜索历史数组拼成一个字符串保存
     */
    public static String stringArrayToStringForSearchHistory(String[] array) {
        // The separator goes only between entries; for example, {"a","b"} gives "a-_-b" and an
        // empty array gives "". A null array throws.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (i > 0) {
                sb.append(SEARCH_HISTORY_SEPARATOR);
            }
            sb.append(array[i]);
        }
        return sb.toString();
    }
}
