/*
 * Plain data holder for one plugin package; the update manager fills it from the server's JSON and
 * from stored preferences, and any field may be null or empty.
 */
package com.quavatro.ingkee.sdkplugin.entity;

/**
 * A plugin package: its version, the md5 of its zip, where it is fetched from and where it lies.
 */
public class PluginEntity {
    public String version;
    public String md5;
    public String downloadUrl;
    public String localPath;

    @Override
    public String toString() {
        return "PluginEntity{version=" + version + ", md5=" + md5 + ", downloadUrl=" + downloadUrl
                + ", localPath=" + localPath + "}";
    }
}
