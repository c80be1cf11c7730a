package com.anythink.china.api;

import android.content.Context;

/**
 * Stand-in for TopOn ads (not served): 
 * asks for no permissions.
 */
public class ATChinaSDKHandler {
    public static void requestPermissionIfNecessary(Context context) {
    }
}
