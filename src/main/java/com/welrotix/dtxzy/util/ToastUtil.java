/*
 * Shows short toasts from any thread. Off the main thread, a call reposts itself to the main
 * looper, where the repeated call takes the direct branch.
 */
package com.welrotix.dtxzy.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.welrotix.dtxzy.base.AppTtcg;

/**
 * Shows short toasts with the application context, on the main thread from any thread.
 */
public class ToastUtil {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void showToast(String msg) {
        if (msg == null) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(AppTtcg.getApplication(), msg, Toast.LENGTH_SHORT).show();
        } else {
            handler.post(() -> showToast(msg));
        }
    }

    public static void showToast(int resId) {
        // getString throws Resources.NotFoundException for an unknown id, before any thread hop.
        showToast(AppTtcg.getApplication().getString(resId));
    }
}
