package com.sybelix.xsdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ProgressBar;

/**
 * A plain loading screen; close() finishes the one that is open.
 */
public class LoadingActivity extends Activity {
    private static LoadingActivity sInstance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));
        sInstance = this;
    }

    @Override
    protected void onDestroy() {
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
