/*
 * Stand-in for the Yunva voice SDK's start-up entry: keeps the application and app id it is given
 * and logs the call under the tag "YvLoginInit".
 */
package com.yunva.im.sdk.lib;

import android.app.Application;
import android.util.Log;

public class YvLoginInit {
    private static Application sApplication;
    private static String sAppId;

    public static boolean initApplicationOnCreate(Application application, String appId) {
        sApplication = application;
        sAppId = appId;
        Log.i("YvLoginInit", "init " + appId);
        return application != null;
    }
}
