/*
 * Stores the base context in a static field as soon as it is attached and initializes the plugin
 * manager there, before this Application's onCreate runs, logging how many milliseconds the
 * initialization took.
 */
package com.quavatro.ingkee.sdkplugin;

import android.app.Application;
import android.content.Context;

import com.didi.virtualapk.PluginManager;
import com.quavatro.ingkee.sdkplugin.util.Logger;

public class InKeApplication extends Application {

    public static volatile Context appContext = null;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        appContext = base;
        long start = System.currentTimeMillis();
        PluginManager.getInstance(base).init();
        Logger.debug("InKeApplication", "use time:"+(System.currentTimeMillis() - start));

    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
