package com.qq.e.ads.nativ.express2;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for Tencent GDT ads (not served): 
 * one native ad that renders a plain view.
 */
public class NativeExpressADData2 {
    private final Context context;
    private AdEventListener listener;
    private View adView;

    NativeExpressADData2(Context context) {
        this.context = context;
    }

    public void setAdEventListener(AdEventListener listener) {
        this.listener = listener;
        if (adView != null) {
            listener.onRenderSuccess();
            listener.onExposed();
        }
    }

    /**
     * Unlike GDT, which renders the ad's own template, this builds a plain grey text view at once
     * and reports render success and exposure.
     */
    public void render() {
        TextView view = new TextView(context);
        view.setText("广告");
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.rgb(224, 224, 224));
        view.setMinHeight(120);
        adView = view;
        if (listener != null) {
            listener.onRenderSuccess();
            listener.onExposed();
        }
    }

    public View getAdView() {
        return adView;
    }

    public void destroy() {
        adView = null;
    }
}
