/*
 * Keeps the single cloud controller config in the cloud_config preferences file: a string, plus
 * its version, its save time and how long it stays valid. isExpired compares the current clock
 * with the stored save time and validity length. A caller that writes the config should therefore
 * also call setSaveTime and setExpireTime. All access needs the application context from
 * AndroidUtils.
 */
package com.dalsalia.huyusdk.sharedpreference;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalsalia.huyusdk.utils.AndroidUtils;

/**
 * 云控配置的存储
 */
public class CloudConfigPreferenceHelper {


    public static final String PREFERENCE_NAME = "cloud_config";

    //SETTING NAME BEGIN
    public static final String CLOUD_CONFIG = "c_c"; //云控配置
    public static final String CONFIG_VERSION = "c_v"; //云控配置版本
    public static final String SAVE_TIME = "s_t"; //云控配置 保存时间
    public static final String EXPIRE_TIME = "e_t"; //云控配置 有效时长（毫秒）



    //HELPER METHOD BEGIN
    public static void setCloudControllerConfig(String config) {
        // Overwrites the previous string; nothing here parses or checks it.
        setString(getSharedPreferences(), CLOUD_CONFIG, config);
    }

    /**
     * Returns "" when nothing is stored.
     */
    public static String getCloudControllerConfig() {
        return getString(getSharedPreferences(), CLOUD_CONFIG, "");
    }

    public static void setConfigVersion(int version) {
        setInt(getSharedPreferences(), CONFIG_VERSION, version);
    }

    public static int getConfigVersion() {
        // Returns 0 until some version has been stored.
        return getInt(getSharedPreferences(), CONFIG_VERSION, 0);
    }

    public static void setExpireTime(long expireTime) {
        // Takes milliseconds. The response's expired field is in seconds, so it must be multiplied
        // by 1000 first, e.g. 3600 becomes 3,600,000.
        setLong(getSharedPreferences(), EXPIRE_TIME, expireTime);
    }

    public static long getExpireTime() {
        return getLong(getSharedPreferences(), EXPIRE_TIME, 0);
    }

    public static void setSaveTime(long saveTime) {
        // Takes the time from the caller, unlike the ad config helper, which stamps its own.
        setLong(getSharedPreferences(), SAVE_TIME, saveTime);
    }

    public static long getSaveTime() {
        return getLong(getSharedPreferences(), SAVE_TIME, 0);
    }

    /**
     * 判断云控配置是否过期：保存后经过的时间超过有效时长
     */
    public static boolean isExpired() {
        // With nothing stored, both values read 0, so the config counts as expired. If it was
        // saved at 5,000 with 2,000 stored, it expires after 7,000.
        return System.currentTimeMillis() - getSaveTime() > getExpireTime();
    }

    public static SharedPreferences getSharedPreferences() {
        // One shared file for the whole SDK, unlike the per-mid ad config files.
        return AndroidUtils.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_MULTI_PROCESS);
    }
    //HELPER METHOD END



    //NORMAL METHOD BEGIN
    private static void setString(SharedPreferences sp, String key, String value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.apply();
    }

    private static void setInt(SharedPreferences sp, String key, int value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    private static void setLong(SharedPreferences sp, String key, long value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    private static String getString(SharedPreferences sp, String key, String defValue) {
        return sp.getString(key, defValue);
    }

    private static int getInt(SharedPreferences sp, String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    private static long getLong(SharedPreferences sp, String key, long defValue) {
        return sp.getLong(key, defValue);
    }
}
