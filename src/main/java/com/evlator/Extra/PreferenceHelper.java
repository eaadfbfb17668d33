/*
 * Every getter and setter opens the same private file by name and reads or writes one typed key,
 * falling back to the caller's default when the key is absent.
 */
package com.evlator.Extra;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's one private SharedPreferences file (login state, user ID, filter
 * choices and similar small values).
 */
public class PreferenceHelper {
    private static final String PREF_NAME = "EvlatorPreferences";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * As SharedPreferences works, a key stored under another type makes the getter throw
     * ClassCastException rather than return the default.
     */
    public static String getValue(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void setValue(Context context, String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a get right
        // after sees the new value.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static boolean getBooleanValue(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void setBooleanValue(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static int getIntValue(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static void setIntValue(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }
}
