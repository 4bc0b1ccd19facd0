/*
 * Stores each ad slot's cached config in its own SharedPreferences file, named ad_config_ plus the
 * mid, together with the time it was saved and how long it stays valid. Callers write the config,
 * stamp it with setAdConfigSaveTime and set its validity with setExpireTime. They then read it
 * with getAdConfig and test freshness with isExpired, which compares the clock against those two
 * stored longs. Every access goes through getSharedPreferences, which needs the application
 * context from AndroidUtils.
 */
package com.dalsalia.huyusdk.sharedpreference;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalsalia.huyusdk.utils.AndroidUtils;

/**
 * 广告配置项缓存的存储
 */
public class AdConfigPreferenceHelper {


    /**
     * Used as a prefix: mid 1001 gives the file ad_config_1001, so slots never share keys.
     */
    public static final String PREFERENCE_NAME = "ad_config_";

    //SETTING NAME BEGIN
    public static final String AD_CONFIG = "a_c"; //广告配置项
    public static final String SAVE_TIME = "s_t"; //广告配置项 创建时间
    public static final String EXPIRE_TIME = "e_t"; //广告配置项 过期时间



    //HELPER METHOD BEGIN
    public static void setADConfig(String mid,String config){
        SharedPreferences sp = getSharedPreferences(mid);
        // Overwrites any earlier config for this mid. Save time and expiry are separate keys that
        // need their own calls.
        setString(sp, AD_CONFIG, config);
    }

    public static void setAdConfigSaveTime(String mid){
        SharedPreferences sp = getSharedPreferences(mid);
        // Stamps the current time rather than a passed one; call it when the config is written, so
        // that isExpired measures from then.
        setLong(sp,SAVE_TIME,System.currentTimeMillis());
    }

    /**
     * expireTime is how long the saved config stays valid, in milliseconds.
     */
    public static void setExpireTime(String mid, long expireTime){
        SharedPreferences sp = getSharedPreferences(mid);
        // Stored as given and compared directly with elapsed milliseconds, so 0 makes the config
        // expire as soon as any time has passed.
        setLong(sp,EXPIRE_TIME,expireTime);
    }

    /**
     * Returns "{}" when nothing is stored, so callers get a parseable empty JSON object instead of
     * null.
     */
    public static String getAdConfig(String mid){
        SharedPreferences sp = getSharedPreferences(mid);
        return getString(sp, AD_CONFIG, "{}");
    }

    public static long getAdConfigSaveTime(String mid){
        SharedPreferences sp = getSharedPreferences(mid);
        return getLong(sp,SAVE_TIME,0);
    }

    /**
     * Read back by isExpired: saved at 1,000,000 with 60,000 stored, the config is still fresh at
     * 1,050,000 and counts as expired after 1,060,000.
     */
    public static long getAdConfigExpireTime(String mid){
        SharedPreferences sp = getSharedPreferences(mid);
        return getLong(sp,EXPIRE_TIME,0);
    }


    /**
     * The context is only set by AndroidUtils.init(), so any method here called before init throws
     * a NullPointerException.
     */
    public static SharedPreferences getSharedPreferences(String mid){
        // Each call asks the context again, and the framework hands back its cached instance for
        // that name. MODE_MULTI_PROCESS makes it reload the file when another process has changed
        // it.
        return AndroidUtils.getApplicationContext().getSharedPreferences(PREFERENCE_NAME + mid, Context.MODE_MULTI_PROCESS);
    }

    /**
     * 判断缓存是否过期
     */
    public static boolean isExpired(String mid){
        // Expired once the time since the save exceeds the stored expire value. With neither key
        // written, both read 0, so any positive clock counts as expired.
        return System.currentTimeMillis() - getAdConfigSaveTime(mid) > getAdConfigExpireTime(mid);
    }
    //HELPER METHOD END




    //NORMAL METHOD BEGIN

    //普通设置
    private static void setBoolean(SharedPreferences sp, String key, boolean value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so a read
     * right after a set already sees the new value.
     */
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
        // Written with apply, like the string setter, so the new time is visible to isExpired at
        // once.
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    private static void setFloat(SharedPreferences sp, String key, float value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    //普通获取
    public static boolean getBoolean(SharedPreferences sp, String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    private static String getString(SharedPreferences sp, String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public static int getInt(SharedPreferences sp, String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    private static long getLong(SharedPreferences sp, String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    private static float getFloat(SharedPreferences sp, String key, float defValue) {
        return sp.getFloat(key, defValue);
    }
}
