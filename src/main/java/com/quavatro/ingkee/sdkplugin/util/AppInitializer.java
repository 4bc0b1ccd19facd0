/*
 * Wraps one private SharedPreferences file and a single shared editor in static methods. init must
 * run before any other call, since every other method uses the fields it sets.
 */
package com.quavatro.ingkee.sdkplugin.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Opens the plugin's preference store. Values put here are kept once commit is called.
 */
public class AppInitializer {

    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;

    public static void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("inke_sdk_plugin", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public static String getString(String key) {
        // A key never written reads as an empty string.
        return preferences.getString(key, "");
    }

    public static long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    /**
     * Puts only change the shared editor; they reach the file when any caller commits.
     */
    public static void putString(String key, String value) {
        editor.putString(key, value);
    }

    public static void putLong(String key, long value) {
        editor.putLong(key, value);
    }

    public static void remove(String key) {
        editor.remove(key);
    }

    public static void commit() {
        // commit writes synchronously on the calling thread.
        editor.commit();
    }
}
