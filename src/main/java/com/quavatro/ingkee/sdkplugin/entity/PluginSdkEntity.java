/*
 * Plain data holder whose public fields are set directly by whoever reads the list.
 */
package com.quavatro.ingkee.sdkplugin.entity;

/**
 * One plugin APK named in inke.json, and where it lies once unzipped.
 */
public class PluginSdkEntity {
    public String filename;
    public String localPath;
}
