/*
 * Three public strings, set together by the constructor with no checks, so a null argument stays
 * null.
 */
package com.quavatro.ingkee.sdkplugin.entity;

/**
 * What the host app registers: its group id, name and version.
 */
public class InkeHostConfig {
    public String appGroupId;
    public String appName;
    public String version;

    public InkeHostConfig(String appGroupId, String appName, String version) {
        this.appGroupId = appGroupId;
        this.appName = appName;
        this.version = version;
    }
}
