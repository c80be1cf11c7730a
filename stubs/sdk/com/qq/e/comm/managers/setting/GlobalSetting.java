package com.qq.e.comm.managers.setting;

/**
 * Stand-in for Tencent GDT ads (not served): 
 * global settings.
 */
public class GlobalSetting {
    public static void setChannel(int channel) {
    }
}
