/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity: puts the engine's frame layout on screen
 * when created. There is no GL thread here, so runOnGLThread runs the work on the main looper.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {
    protected ResizeLayout mFrameLayout = null;
    private final Handler mGLHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is built here, unlike cocos2d-x, whose onCreate also sets up the engine
        // and adds its GL surface view.
        mFrameLayout = new ResizeLayout(this);
        setContentView(mFrameLayout);
    }

    public void runOnGLThread(final Runnable pRunnable) {
        mGLHandler.post(pRunnable);
    }
}
