/*
 * Stand-in for the VirtualAPK plugin framework's PluginManager: one per process, it records each
 * loaded APK by the package that the PackageManager reads from the file, and throws for a file
 * that is no APK. It runs no plugin code.
 */
package com.didi.virtualapk;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.didi.virtualapk.internal.LoadedPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PluginManager {

    private static volatile PluginManager sInstance = null;

    private final Context mContext;
    private final List<LoadedPlugin> mPlugins = new ArrayList<>();

    private PluginManager(Context context) {
        Context app = context.getApplicationContext();
        mContext = app != null ? app : context;
    }

    public static PluginManager getInstance(Context base) {
        if (sInstance == null) {
            synchronized (PluginManager.class) {
                if (sInstance == null) {
                    sInstance = new PluginManager(base);
                }
            }
        }
        return sInstance;
    }

    public void init() {
    }

    public void loadPlugin(File apk) throws Exception {
        if (apk == null || !apk.exists()) {
            throw new IllegalArgumentException("plugin file does not exist: " + apk);
        }
        PackageInfo info = mContext.getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(), 0);
        if (info == null) {
            throw new RuntimeException("can not parse the plugin package: " + apk.getAbsolutePath());
        }
        synchronized (mPlugins) {
            // Each load appends, so loading one APK twice lists its package twice; VirtualAPK
            // keeps loaded plugins in a map keyed by package name, where a reload replaces the
            // entry.
            mPlugins.add(new LoadedPlugin(info.packageName));
        }
    }

    public List<LoadedPlugin> getAllLoadedPlugins() {
        synchronized (mPlugins) {
            return new ArrayList<>(mPlugins);
        }
    }
}
