package com.welrotix.dtxzy.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.welrotix.dtxzy.base.AppTtcg;

import java.util.UUID;

/**
 * One UUID per install, made on first use and kept in SharedPreferences. It is the device's
 * identity on the backend.
 */
public class DeviceUuidFactory {
    private static final String PREFS_FILE = "device_id.xml";
    private static final String PREFS_DEVICE_ID = "device_id";
    private static final DeviceUuidFactory instance = new DeviceUuidFactory();

    public static DeviceUuidFactory getInstance() {
        return instance;
    }

    public synchronized String getDeviceUuid() {
        SharedPreferences prefs = AppTtcg.getApplication().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String id = prefs.getString(PREFS_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(PREFS_DEVICE_ID, id).apply();
        }
        return id;
    }
}
