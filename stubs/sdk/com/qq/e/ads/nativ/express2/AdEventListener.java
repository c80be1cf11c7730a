package com.qq.e.ads.nativ.express2;

/**
 * Stand-in for Tencent GDT ads (not served): 
 * a native ad's events.
 */
public interface AdEventListener {
    void onClick();

    void onExposed();

    void onRenderSuccess();

    void onRenderFail();

    void onAdClosed();
}
