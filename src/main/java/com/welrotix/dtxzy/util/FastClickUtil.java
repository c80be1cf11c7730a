package com.welrotix.dtxzy.util;

public class FastClickUtil {
    private static final long MIN_CLICK_DELAY_TIME = 500;

    /**
     * True when enough time has passed since the last handled click for this one to be handled.
     */
    public static boolean isFastClick(long lastHandledTime) {
        return System.currentTimeMillis() - lastHandledTime >= MIN_CLICK_DELAY_TIME;
    }
}
