/*
 * Sets window flags on an activity so its page fills the screen with no title bar.
 */
package com.quavatro.ingkee.sdkplugin.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class ActivityHelper {

    /**
     * Makes the activity a full-screen page with no title bar. Call before setContentView.
     */
    public static void init(Activity activity) {
        // The framework refuses window features requested after content has been added, hence the
        // ordering rule.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
