/*
 * Starts AppActivity under Robolectric with READ_PHONE_STATE already granted and checks what
 * startup leaves behind: its frame layout heads the content view, the other permissions are
 * requested, Yaya login init is logged, an InkeInterface message reaches a Lua callback, and stop
 * and resume reach the ad code. Most checks match exact log tags and messages through ShadowLog.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.ViewGroup;

import com.sybelix.xsdk.InkeInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /**
     * Scans every log item under the tag and needs an exact whole-message match, so a tag that
     * never logged, or a message with extra text, gives false.
     */
    private static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(msg)) return true;
        }
        return false;
    }

    @Test
    public void appStartShowsFrameAsksMissingPermissionsAndReadiesBridges() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // setup() drives create, start, postCreate, resume and visible, so all startup work has
        // run before the checks below.
        ActivityController<AppActivity> c = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity act = c.get();

        ViewGroup content = act.findViewById(android.R.id.content);
        assertSame(act.getMframeLayout(), content.getChildAt(0));

        // Only the most recent request is kept, so this sees the last one the activity made; it
        // must list exactly these two permissions, in this order.
        ShadowActivity.PermissionsRequest req = shadowOf(act).getLastRequestedPermission();
        assertEquals(1024, req.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION}, req.requestedPermissions);

        assertTrue(logged("YvLoginInit", "init YOUR_YAYA_APP_ID"));

        // The Inke bridge now reaches Lua through this activity.
        InkeInterface.registerLuaCallFunc(41);
        InkeInterface.postMsgToLua("hello");
        // Runs what the post queued on the main looper, so the log line exists before it is
        // checked.
        ShadowLooper.idleMainLooper();
        assertTrue(logged("Cocos2dxLuaJavaBridge", "call 41 hello"));

        // Stop and resume reach the ad bridge.
        c.pause().stop();
        assertTrue(logged("xsdk.splashad", "onStop-----"));
        c.restart().start().resume();
        assertTrue(logged("xsdk.splashad", "onResume-----"));
    }
}
