/*
 * Plain data holder; list has one entry per plugin APK to load.
 */
package com.quavatro.ingkee.sdkplugin.entity;

import java.util.List;

/**
 * The content of inke.json: the plugin APKs to load.
 */
public class PluginSdkListEntity {
    public List<PluginSdkEntity> list;
}
