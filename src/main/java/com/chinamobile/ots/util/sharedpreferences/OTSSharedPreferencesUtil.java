package com.chinamobile.ots.util.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's preferences: one named file (by default "OTSSharedPreferences").
 */
public class OTSSharedPreferencesUtil {
    private static final String DEFAULT_NAME = "OTSSharedPreferences";

    private final SharedPreferences sp;

    public OTSSharedPreferencesUtil(Context context) {
        this(context, DEFAULT_NAME);
    }

    public OTSSharedPreferencesUtil(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean dflt) {
        return sp.getBoolean(key, dflt);
    }

    public void setBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public void removeKey(String key) {
        sp.edit().remove(key).apply();
    }
}
