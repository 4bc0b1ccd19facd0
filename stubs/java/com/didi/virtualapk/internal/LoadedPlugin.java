/*
 * Stand-in for the VirtualAPK plugin framework's LoadedPlugin: the package of an APK that the
 * stand-in PluginManager loaded.
 */
package com.didi.virtualapk.internal;

/**
 * Holds only the package name, while VirtualAPK's LoadedPlugin also builds the plugin's class
 * loader and resources.
 */
public class LoadedPlugin {

    private final String mPackageName;

    public LoadedPlugin(String packageName) {
        mPackageName = packageName;
    }

    public String getPackageName() {
        return mPackageName;
    }
}
