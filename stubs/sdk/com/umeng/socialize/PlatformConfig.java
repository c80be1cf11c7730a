package com.umeng.socialize;

/**
 * Stand-in for Umeng share and WeChat sign-in (not served): 
 * platform keys; nothing to set up.
 */
public class PlatformConfig {
    public static void setWeixin(String appId, String appSecret) {
    }
}
