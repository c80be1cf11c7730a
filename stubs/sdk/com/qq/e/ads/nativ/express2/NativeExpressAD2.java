package com.qq.e.ads.nativ.express2;

import android.content.Context;

import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Tencent GDT ads (not served): 
 * native ads that load at once.
 */
public class NativeExpressAD2 {
    private final Context context;
    private final AdLoadListener listener;

    public NativeExpressAD2(Context context, String posId, AdLoadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setAdSize(int widthDp, int heightDp) {
    }

    /**
     * Unlike GDT, which fetches ads over the network, this calls onLoadSuccess at once with count
     * ads and never onNoAD; posId and setAdSize are ignored.
     */
    public void loadAd(int count) {
        List<NativeExpressADData2> ads = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ads.add(new NativeExpressADData2(context));
        }
        listener.onLoadSuccess(ads);
    }

    public interface AdLoadListener {
        void onNoAD(AdError error);

        void onLoadSuccess(List<NativeExpressADData2> ads);
    }
}
