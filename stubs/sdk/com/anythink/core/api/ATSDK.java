package com.anythink.core.api;

import android.content.Context;

/**
 * Stand-in for TopOn ads (not served): 
 * the SDK entry point; nothing to set up.
 */
public class ATSDK {
    public static void setNetworkLogDebug(boolean debug) {
    }

    public static void integrationChecking(Context context) {
    }

    public static void init(Context context, String appId, String appKey) {
    }

    public static void setGDPRUploadDataLevel(Context context, int level) {
    }
}
