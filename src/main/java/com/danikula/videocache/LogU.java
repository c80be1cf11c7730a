/*
 * Static logger that writes under one fixed tag only while isLog is true; isLog starts false, so
 * nothing prints until a caller sets it.
 */
package com.danikula.videocache;

import android.util.Log;

public class LogU {
    // 是否打印log
    public static boolean isLog;

    public static void d(String msg) {
        if (isLog)
            Log.d("hapivideocache", msg);
    }

    public static void d(String msg, Throwable e) {
        // Joins msg and the throwable's message with no separator, appending "null" when that
        // message is null; e itself must be non-null once isLog is true.
        if (isLog)
            Log.d("hapivideocache", msg+e.getMessage());
    }

    public static void e(String msg, Throwable e) {
        if (isLog)
            Log.e("hapivideocache", msg+e.getMessage());
    }

    public static void e(String msg) {
        if (isLog)
            Log.e("hapivideocache", msg);
    }


}
