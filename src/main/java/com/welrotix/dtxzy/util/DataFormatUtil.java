package com.welrotix.dtxzy.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DataFormatUtil {

    /**
     * A time of day "HH:mm" in ms, so that the difference of two is their distance.
     */
    public static long string6Data(String time) {
        return parse("HH:mm", time);
    }

    /**
     * "yyyy-MM-dd HH:mm" as epoch ms.
     */
    public static long string2Data(String dateTime) {
        return parse("yyyy-MM-dd HH:mm", dateTime);
    }

    /**
     * The date "yyyy-MM-dd" of epoch ms.
     */
    public static String long3String(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(ms));
    }

    /**
     * Epoch ms as "yyyy-MM-dd HH:mm:ss".
     */
    public static String long2Data(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(ms));
    }

    /**
     * A remaining span of ms as the countdown text "HH:mm:ss"; a negative span counts as 0.
     */
    public static String cha5String(long msDiff) {
        long seconds = Math.max(0, msDiff) / 1000;
        return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    private static long parse(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(text, e);
        }
    }
}
