package com.mirorex.ttat.uiutils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the session, company and GCM values in one private preferences file. A missing string
 * reads as null and a missing flag as false.
 */
public class SharedPrefUtils {

    private static final String PREFS_NAME = "ttatPreferences";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return getPreferences(context).getString(key, null);
    }

    public static boolean getBoolean(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    public static void put(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static void put(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void remove(Context context, String key) {
        getPreferences(context).edit().remove(key).apply();
    }

    public static void clearAll(Context context) {
        getPreferences(context).edit().clear().apply();
    }
}
