/*
 * Plain data object whose fields are public and set directly. toString prints every field, each
 * source of the list included, and a missing list shows as null.
 */
package com.dalsalia.huyusdk.bean;

import java.util.List;

/**
 * One ad group of a slot's config: the ids that go into the stats and the sources to load.
 */
public class ADGroup {
    public int pid;
    public String p1, p2;
    public List<SdkSource> sdkSourceList;

    @Override
    public String toString() {
        return "ADGroup{" +
                "pid=" + pid +
                ", p1=" + p1 +
                ", p2=" + p2 +
                ", sdkSourceList=" + sdkSourceList +
                '}';
    }
}
