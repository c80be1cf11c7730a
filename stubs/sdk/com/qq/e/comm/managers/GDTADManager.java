package com.qq.e.comm.managers;

import android.content.Context;

/**
 * Stand-in for Tencent GDT ads (not served): 
 * the SDK entry point.
 */
public class GDTADManager {
    private static final GDTADManager instance = new GDTADManager();
    public static GDTADManager getInstance() {
        return instance;
    }

    public boolean initWith(Context context, String appId) {
        return true;
    }
}
