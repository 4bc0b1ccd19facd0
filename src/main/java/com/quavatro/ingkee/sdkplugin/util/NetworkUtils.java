/*
 * Network state queries and a version parser that turns dotted version strings into comparable
 * numbers.
 */
package com.quavatro.ingkee.sdkplugin.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null ConnectivityManager is treated as no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // The network must be both connected and of Wi-Fi type.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifi(Context context) {
        return isWifiConnected(context);
    }

    /**
     * A number that orders versions: each of the first four dot-separated parts (missing parts
     * count as 0; up to four leading digits are read) takes four decimal places, so
     * "1.2.10" is after "1.2.9" and "1.2" equals "1.2.0".
     */
    public static long parseVersion(String version) {
        String[] parts = version == null ? new String[0] : version.trim().split("\\.");
        long result = 0;
        for (int i = 0; i < 4; i++) {
            long part = 0;
            if (i < parts.length) {
                String p = parts[i].trim();
                for (int k = 0; k < p.length() && k < 4 && Character.isDigit(p.charAt(k)); k++) {
                    part = part * 10 + (p.charAt(k) - '0');
                }
            }
            // For example, "1.2.10" gives 1, then 10002, then 100020010, then 1000200100000. Four
            // parts of up to 9999 need 16 digits, which fits in a long.
            result = result * 10000 + part;
        }
        return result;
    }
}
