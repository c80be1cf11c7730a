package com.welrotix.dtxzy.util;

import android.util.Log;

/**
 * Logs under one tag; any value is turned into text first, null included.
 */
public class LogUtil {
    private static final String TAG = "dtxzy";
    private static final LogUtil instance = new LogUtil();

    public static LogUtil jLog() {
        return instance;
    }

    public void e(Object msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public void d(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
