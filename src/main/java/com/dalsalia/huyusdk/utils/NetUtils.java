/*
 * Sorts the active connection into none, Wi-Fi, 2G, 3G or 4G for stats, using ConnectivityManager
 * and the mobile subtype. Any mobile subtype not listed below, including unknown and newer ones,
 * counts as 4G.
 */
package com.dalsalia.huyusdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 当前网络类型，用于统计上报
 */
public class NetUtils {

    public static final int NET_NONE = 0;
    public static final int NET_WIFI = 1;
    public static final int NET_2G = 2;
    public static final int NET_3G = 3;
    public static final int NET_4G = 4;

    public static int getNetState() {
        Context context = AndroidUtils.getApplicationContext();
        // Before AndroidUtils has a context, this reports no network instead of throwing.
        if (context == null) {
            return NET_NONE;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not connected, such as one still connecting, is reported as
        // none.
        if (info == null || !info.isConnected()) {
            return NET_NONE;
        }
        // Wi-Fi is recognised by its type; any other connected network is sorted by its subtype
        // below.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NET_WIFI;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NET_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NET_3G;
            // Covers LTE, the unknown subtype 0 and every subtype not listed, so NET_4G also
            // stands for any network not known to be older.
            default:
                return NET_4G;
        }
    }
}
