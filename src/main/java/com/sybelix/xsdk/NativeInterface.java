/*
 * Keeps one random UUID string in a static field for the life of the process and creates it
 * lazily. The method is synchronized so racing first callers share one id, and a new process gets
 * a different id.
 */
package com.sybelix.xsdk;

import java.util.UUID;

/**
 * Device id for the game's native side and the ad slots' user id.
 */
public class NativeInterface {

    private static String sOpenUDID;

    /**
     * Made once on first use, then the same id is returned.
     */
    public static synchronized String getOpenUDID() {
        if (sOpenUDID == null) {
            sOpenUDID = UUID.randomUUID().toString();
        }
        return sOpenUDID;
    }
}
