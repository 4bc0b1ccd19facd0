/*
 * Public fields only, with no checks. toString prints sid, key and level, e.g. SdkSource{sid=2,
 * key=app|||code, level=1}.
 */
package com.dalsalia.huyusdk.bean;

/**
 * One ad source: sid picks the loader, key holds appId|||codeId, a smaller level ranks higher.
 */
public class SdkSource {
    public int sid, level;
    public String key;

    @Override
    public String toString() {
        return "SdkSource{" +
                "sid=" + sid +
                ", key=" + key +
                ", level=" + level +
                '}';
    }
}
