/*
 * Stand-in for the ByteDance ad SDK: hands out the ad manager.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManagerFactory {
    /**
     * Each call makes a new manager, so an app id set on one is lost to the next; the SDK hands
     * back one shared manager.
     */
    public static TTAdManager getInstance(Context context) {
        return new TTAdManager();
    }
}
