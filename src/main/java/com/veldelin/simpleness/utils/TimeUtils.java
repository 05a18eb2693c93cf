package com.veldelin.simpleness.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
    /**
     * Non-positive times give an empty string. The checks run in order and the first match wins,
     * so narrower ranges must stay ahead of wider ones.
     */
    public static String getTime(long time){
        String result="";
        if(time<=0){
            return result;
        }
        if(com.im.utils.TimeUtils.isToday(time)){
            if(com.im.utils.TimeUtils.isJust(time)){
                result = "刚刚";
            }else{
                Date date = new Date(time);
                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                result = format.format(date);
            }
        }else if(com.im.utils.TimeUtils.isYesterday(time)){
            result = "昨天";
        }else if (com.im.utils.TimeUtils.isWeek(time)) {
            // "E" gives the short weekday name in the device's default locale.
            result = formatTime(time,"E");
        }else if (com.im.utils.TimeUtils.isYear(time)) {
            result = formatTime(time,"M月dd日");
        }else {
            // "yyy" still prints the full year, e.g. 2023, because only "yy" truncates to two
            // digits.
            result = formatTime(time,"yyy年M月d日");
        }
        return result;
    }

    /**
     * Same branch order as getTime, but every label after today also carries HH:mm.
     */
    public static String getDetailTime(long time){
        String result = "";
        if(time<=0){
            return result;
        }
        if(com.im.utils.TimeUtils.isToday(time)){
            if(com.im.utils.TimeUtils.isJust(time)){
                result = "刚刚";
            }else{
                Date date = new Date(time);
                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                result = format.format(date);
            }
        }else if(com.im.utils.TimeUtils.isYesterday(time)) {
            result = "昨天 " + formatTime(time, "HH:mm");
        }else if(com.im.utils.TimeUtils.isWeek(time)){
            result = formatTime(time,"E HH:mm");
        }else if(com.im.utils.TimeUtils.isYear(time)){
            result = formatTime(time,"M月dd日 HH:mm");
        }else{
            result = formatTime(time,"yyy年M月d日 HH:mm");
        }
        return result;
    }

    private static String formatTime(long time,String p){
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat(p);
        String result = format.format(date);
        return result;
    }
}
