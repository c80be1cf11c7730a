package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for Tencent GDT ads (not served): 
 * a splash ad that loads at once, shows a plain panel, counts down one tick and is dismissed.
 */
public class SplashAD {
    private final Activity activity;
    private final SplashADListener listener;

    /**
     * skipContainer, posId and fetchDelay are ignored here, unlike GDT.
     */
    public SplashAD(Activity activity, View skipContainer, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            listener.onADLoaded(System.currentTimeMillis() + 30 * 60 * 1000);
            TextView ad = new TextView(activity);
            ad.setText("广告");
            ad.setTextColor(Color.WHITE);
            ad.setBackgroundColor(Color.rgb(66, 66, 66));
            container.removeAllViews();
            container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onADPresent();
            listener.onADExposure();
            listener.onADTick(1000);
        });
        // GDT can fail with onNoAD; this stub never does, and it always dismisses after one
        // second.
        handler.postDelayed(listener::onADDismissed, 1000);
    }
}
