/*
 * Shows a bare progress spinner as its whole screen and keeps the last created instance in a
 * static field, so close() can finish it from anywhere. onCreate records itself even when
 * InkeInterface.loadingIntent is already null, and then finishes at once.
 */
package com.sybelix.xsdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ProgressBar;

/**
 * A plain loading screen; close() finishes the one that is open, and one that opens after its
 * closeLoadingLayer finishes at once.
 */
public class LoadingActivity extends Activity {
    private static LoadingActivity sInstance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));
        sInstance = this;
        // Closed before it was created.
        if (InkeInterface.loadingIntent == null) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The field is cleared only while it still points here, so a newer screen's reference
        // survives an older one being destroyed.
        if (sInstance == this) {
            sInstance = null;
        }
        super.onDestroy();
    }

    public static void close() {
        if (sInstance != null) {
            sInstance.finish();
        }
    }
}
