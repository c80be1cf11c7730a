package com.welrotix.dtxzy.util;

import android.content.Context;
import android.provider.Settings;

import com.welrotix.dtxzy.base.AppTtcg;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PhoneUtil {

    /**
     * The anonymous device id that MiitHelper handed to AppTtcg, or null before it arrives.
     */
    public static String getOaid() {
        return AppTtcg.getOaid();
    }

    /**
     * A UUID derived from the Android id, the same for every install on this device; null when
     * the device has no Android id.
     */
    public static String getUUID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) return null;
        return UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getPhoneWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getPhoneHeigh(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
