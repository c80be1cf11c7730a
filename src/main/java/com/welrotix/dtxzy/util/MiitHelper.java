/*
 * Reads the Android id from secure settings and passes it to the updater given at construction,
 * but only when both the id and the updater are non-null.
 */
package com.welrotix.dtxzy.util;

import android.content.Context;
import android.provider.Settings;

/**
 * Reads the device's anonymous id and hands it to the updater.
 */
public class MiitHelper {
    private final AppIdsUpdater updater;

    public MiitHelper(AppIdsUpdater updater) {
        this.updater = updater;
    }

    public void getDeviceIds(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && updater != null) {
            updater.onIdsValid(id);
        }
    }

    /**
     * Called on the same thread that called getDeviceIds, before that call returns.
     */
    public interface AppIdsUpdater {
        void onIdsValid(String ids);
    }
}
