/*
 * Runs the Cocos2dxActivity engine screen and, once the engine's own onCreate has run, passes
 * itself to SplashADInterface, InkeInterface and YayaInterface. onStop and onResume are forwarded
 * only to SplashADInterface.
 */
package org.cocos2dx.lua;

import android.os.Bundle;

import com.sybelix.xsdk.InkeInterface;
import com.sybelix.xsdk.SplashADInterface;
import com.sybelix.xsdk.YayaInterface;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.ResizeLayout;

/**
 * The game's launcher activity. When created it readies the ad, Inke and YaYa bridges; the ad
 * bridge asks for the missing permissions.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SplashADInterface.init(this);
        InkeInterface.init(this);
        YayaInterface.init(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SplashADInterface.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SplashADInterface.onResume();
    }

    /**
     * Exposes the engine's inherited mFrameLayout to other code.
     */
    public ResizeLayout getMframeLayout() {
        return mFrameLayout;
    }
}
