/*
 * Time helpers for recording file names and mm:ss labels.
 */
package com.garnenor.app.audiorecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    private static long lastTimestamp;

    /** 以毫秒为单位的时间戳，作为录音文件名，同一毫秒内的多次调用也互不相同 */
    public static synchronized String getTimestamp() {
        // Two calls within millisecond 1000 yield 1000 then 1001, so names never repeat within a
        // process even if the clock steps back; synchronized keeps lastTimestamp consistent across
        // threads.
        long now = Math.max(System.currentTimeMillis(), lastTimestamp + 1);
        lastTimestamp = now;
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date(now));
    }

    /** 毫秒转为 "mm:ss" */
    public static String convertMilliSecondToMinute2(long milliSecond) {
        // Integer division drops partial seconds: 125999 ms gives 125 s, printed "02:05"; 100
        // minutes or more print three minute digits.
        long seconds = milliSecond / 1000;
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
