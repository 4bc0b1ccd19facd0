/*
 * A lazily created singleton over a HashMap of strings. getInstance and both accessors are
 * synchronized, so threads writing and reading push fields see one consistent map.
 */
package org.cocos2dx.lua;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide store of the push fields for the game.
 */
public class PushDataManager {
    private static PushDataManager sInstance = null;
    private final Map<String, String> mMapData = new HashMap<String, String>();

    public static synchronized PushDataManager getInstance() {
        if (sInstance == null) {
            sInstance = new PushDataManager();
        }
        return sInstance;
    }

    /**
     * cover says whether an existing value for key is replaced.
     */
    public synchronized void setMapData(String key, String value, boolean cover) {
        // With cover false, an existing key keeps its value, even when that stored value is null.
        if (cover || !mMapData.containsKey(key)) {
            mMapData.put(key, value);
        }
    }

    public synchronized String getMapData(String key) {
        return mMapData.get(key);
    }
}
