/*
 * Wraps android.util.Log behind one static switch, which starts off, and writes every line under
 * the single tag huyusdk. Callers can test isLogOn before building a costly message, as the splash
 * loaders do, so the string is never built when logging is off.
 */
package com.dalsalia.huyusdk.base.util;

import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

/**
 * 日志工具，关闭时不输出任何日志
 */
public class LogUtil {

    private static final String TAG = "huyusdk";

    private static boolean logOn = false;

    public static boolean isLogOn() {
        return logOn;
    }

    public static void setLogOn(boolean logOn) {
        LogUtil.logOn = logOn;
    }

    /**
     * The tag may be a string, any object (its class name is used) or null.
     */
    public static void d(Object tag, String msg) {
        if (logOn) {
            // A null tag gives an empty prefix, so the line starts with a space. An object tag
            // gives its simple class name, e.g. passing a loader instance prefixes
            // ByteDanceSplashADLoader.
            Log.d(TAG, getTag(tag) + " " + msg);
        }
    }

    public static void e(String msg) {
        if (logOn) {
            // String.valueOf turns a null message into the text null.
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void json(String json) {
        if (logOn) {
            try {
                // Reparses the text and prints it indented over several lines; if parsing throws,
                // the raw text is logged instead.
                Log.d(TAG, new GsonBuilder().setPrettyPrinting().create().toJson(JsonParser.parseString(json)));
            } catch (Exception e) {
                Log.d(TAG, String.valueOf(json));
            }
        }
    }

    private static String getTag(Object tag) {
        if (tag == null) {
            return "";
        }
        if (tag instanceof String) {
            return (String) tag;
        }
        return tag.getClass().getSimpleName();
    }
}
