/*
 * Wraps one private preferences file in an eager singleton and adds a typed flag for the user's
 * agreement. Every read and write looks the file up again through AppTtcg's application, so that
 * application must be available before any call.
 */
package com.welrotix.dtxzy.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.welrotix.dtxzy.base.AppTtcg;

/**
 * The app's SharedPreferences. Missing values read as false or 0.
 */
public class SPManager {
    private static final String NAME = "dtxzy";
    private static final String KEY_AGREEMENT = "agreementFlag";
    private static final SPManager instance = new SPManager();

    public static SPManager instance() {
        return instance;
    }

    private SharedPreferences sp() {
        return AppTtcg.getApplication().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key) {
        return sp().getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // getBoolean right after already sees the new value.
        sp().edit().putBoolean(key, value).apply();
    }

    public int getIntData(String key) {
        return sp().getInt(key, 0);
    }

    /**
     * Whether the user agreed to the privacy policy and user agreement.
     */
    public boolean getFlag() {
        return getBoolean(KEY_AGREEMENT);
    }

    public void putFlag(boolean agreed) {
        putBoolean(KEY_AGREEMENT, agreed);
    }
}
