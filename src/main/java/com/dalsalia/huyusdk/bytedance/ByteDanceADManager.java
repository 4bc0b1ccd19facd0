/*
 * Hands out one configured TTAdManager per appId and appName pair, creating and setting it up on
 * the first request for that pair and returning the cached instance afterwards.
 */
package com.dalsalia.huyusdk.bytedance;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdManagerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ByteDanceADManager {
    // 按 appId + appName 缓存已初始化的 TTAdManager
    private static Map<String, TTAdManager> mManagerHashMap = new ConcurrentHashMap<>();

    public static TTAdManager getTTAdManager(Context context, String appId, String appName) {
        // Plain concatenation, so appId "ab" with appName "c" and appId "a" with appName "bc"
        // share one entry.
        String key = appId + appName;
        if (mManagerHashMap.get(key) == null) {
            TTAdManager ttAdManager = TTAdManagerFactory.getInstance(context);
            // Setup runs only on the first request for a key; later calls with the same key reuse
            // these settings even when a different context is passed.
            ttAdManager.setAppId(appId).setName(appName)
                    .setTitleBarTheme(1)
                    .setAllowShowNotifiFromSDK(true)
                    .setAllowLandingPageShowWhenScreenLock(true)
                    .openDebugMode().setDirectDownloadNetworkType(4);

            ttAdManager.requestPermissionIfNecessary(context);
            mManagerHashMap.put(key, ttAdManager);
        }
        return mManagerHashMap.get(key);
    }
}
