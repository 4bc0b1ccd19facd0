/*
 * Counts each slot's shows, clicks and requests for the current day, and keeps the last show and
 * request times, all in the one day_count preferences file. Counts live under keys that start with
 * today's date in yyyyMMdd form. A new day therefore starts at 0 with no reset, and delete clears
 * the keys of other days. The last-time keys carry no date, so they persist from day to day.
 */
package com.dalsalia.huyusdk.sharedpreference;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalsalia.huyusdk.utils.AndroidUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 每个广告位当天的展示、点击、请求次数，以及最后展示、请求时间的存储
 */
public class DayPreferenceHelper {


    public static final String PREFERENCE_NAME = "day_count";

    //SETTING NAME BEGIN
    public static final String SHOW_COUNT = "s_c_"; //当天展示次数
    public static final String CLICK_COUNT = "c_c_"; //当天点击次数
    public static final String REQUEST_COUNT = "r_c_"; //当天请求次数
    public static final String LAST_SHOW_TIME = "l_s_t_"; //最后展示时间
    public static final String LAST_REQUEST_TIME = "l_r_t_"; //最后请求时间



    //HELPER METHOD BEGIN
    public static void setShowCount(String mid) {
        // Despite the name, this adds one to today's show count rather than setting a value.
        addCount(SHOW_COUNT, mid);
    }

    public static int getShowCount(String mid) {
        // Reads only today's key, so yesterday's count is never returned, even before delete has
        // run.
        return getInt(getSharedPreferences(), todayKey(SHOW_COUNT, mid), 0);
    }

    public static void setClickCount(String mid) {
        addCount(CLICK_COUNT, mid);
    }

    public static int getClickCount(String mid) {
        return getInt(getSharedPreferences(), todayKey(CLICK_COUNT, mid), 0);
    }

    public static void setRequestCount(String mid) {
        addCount(REQUEST_COUNT, mid);
    }

    public static int getRequestCount(String mid) {
        return getInt(getSharedPreferences(), todayKey(REQUEST_COUNT, mid), 0);
    }

    public static void setLastShowTime(String mid, long time) {
        // Stored under a key with no date, so the value lasts across days and delete never removes
        // it.
        setLong(getSharedPreferences(), LAST_SHOW_TIME + mid, time);
    }

    public static long getLastShowTime(String mid) {
        return getLong(getSharedPreferences(), LAST_SHOW_TIME + mid, 0);
    }

    public static void setLastRequestTime(String mid, long time) {
        setLong(getSharedPreferences(), LAST_REQUEST_TIME + mid, time);
    }

    public static long getLastRequestTime(String mid) {
        return getLong(getSharedPreferences(), LAST_REQUEST_TIME + mid, 0);
    }

    /**
     * Drops the counts of earlier days; count keys start with their day.
     */
    public static void delete() {
        SharedPreferences sp = getSharedPreferences();
        String today = today();
        SharedPreferences.Editor editor = sp.edit();
        for (String key : sp.getAll().keySet()) {
            // Only keys that start with a digit are dated count keys. The last-time keys start
            // with a letter and are kept.
            if (Character.isDigit(key.charAt(0)) && !key.startsWith(today)) {
                editor.remove(key);
            }
        }
        // All removals are applied together in one edit.
        editor.apply();
    }

    public static SharedPreferences getSharedPreferences() {
        return AndroidUtils.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_MULTI_PROCESS);
    }
    //HELPER METHOD END

    private static void addCount(String name, String mid) {
        SharedPreferences sp = getSharedPreferences();
        String key = todayKey(name, mid);
        // Starts from 0 when today has no entry yet, so the first call stores 1.
        setInt(sp, key, getInt(sp, key, 0) + 1);
    }

    private static String todayKey(String name, String mid) {
        // For a show of mid 1001, this yields the date, then _s_c_1001.
        return today() + "_" + name + mid;
    }

    private static String today() {
        // A new formatter on each call, in the default time zone, so the day turns at local
        // midnight. Locale.US keeps the digits the same whatever the device language.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }



    //NORMAL METHOD BEGIN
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

    private static int getInt(SharedPreferences sp, String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    private static long getLong(SharedPreferences sp, String key, long defValue) {
        return sp.getLong(key, defValue);
    }
}
