package com.umeng.socialize.bean;

/**
 * Stand-in for Umeng share and WeChat sign-in (not served): 
 * the platforms.
 */
public enum SHARE_MEDIA {
    WEIXIN
}
