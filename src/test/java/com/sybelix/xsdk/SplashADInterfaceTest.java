/*
 * Exercises SplashADInterface's splash and rewarded-video paths with StubServer serving ad config
 * and collecting uploaded stats. setUp starts and resets the server, builds AppActivity, and
 * initializes AndroidUtils and an empty CloudControllerConfig before registering "12" and "41".
 * Results reach Lua as "call N value" entries in the Cocos2dxLuaJavaBridge log. Show counts in
 * DayPreferenceHelper and configs in AdConfigPreferenceHelper mark progress, so the tests poll
 * them with waitFor while idling the main looper. Handlers are registered per request, and one
 * registered after an ad has ended is never called for it.
 */
package com.sybelix.xsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.dalsalia.huyusdk.bean.CloudControllerConfig;
import com.dalsalia.huyusdk.core.stat.StatController;
import com.dalsalia.huyusdk.sharedpreference.AdConfigPreferenceHelper;
import com.dalsalia.huyusdk.sharedpreference.CloudConfigPreferenceHelper;
import com.dalsalia.huyusdk.sharedpreference.DayPreferenceHelper;
import com.dalsalia.huyusdk.utils.AndroidUtils;
import com.dalsalia.huyusdk.utils.CloudController;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Splash and rewarded video ads as Lua asks for them, against the stand-in backend and networks. */
@RunWith(RobolectricTestRunner.class)
public class SplashADInterfaceTest {
    /**
     * The controller is kept so the first test can pause, stop, restart and resume the game
     * mid-splash.
     */
    private ActivityController<AppActivity> game;
    private AppActivity act;

    @Before
    public void setUp() {
        StubServer.start();
        StubServer.reset();
        game = Robolectric.buildActivity(AppActivity.class).setup();
        act = game.get();
        // a fresh install: no cloud switch known yet
        AndroidUtils.init("1", "k", "u", act);
        CloudController.getCloudController().initADConfig(new CloudControllerConfig());
        SplashADInterface.registerSplashAD("1", "k", "12", "41");
    }

    @Test
    public void splashAdFirstFetchesConfigThenShowsReportsAndFinishes() throws Exception {
        StatController.getInstance().uploadStat("12"); // sends what an earlier run left queued
        // With no config stored yet, the first splash finishes at once: handler 7 gets 1 after a
        // single idle, while the configs are fetched in the background.
        SplashADInterface.splashAdFinish(7);
        SplashADInterface.openSplashAd("u");
        ShadowLooper.idleMainLooper();
        assertTrue(lua("call 7 1"));
        // Both stored configs must change from "{}" and the cloud config must contain "mid_onoff"
        // before the second splash can show.
        waitFor(() -> !"{}".equals(AdConfigPreferenceHelper.getAdConfig("12"))
                && !"{}".equals(AdConfigPreferenceHelper.getAdConfig("41")));
        assertTrue(CloudConfigPreferenceHelper.getCloudControllerConfig().contains("mid_onoff"));
        // Emptied so the stat checks below see only what the second splash uploads.
        StubServer.stats().clear();

        SplashADInterface.splashAdFinish(8);
        SplashADInterface.openSplashAd("u");
        waitFor(() -> DayPreferenceHelper.getShowCount("12") == 1); // present
        ViewGroup root = act.getMframeLayout();
        // The ad is the newest child of the frame layout and holds a single view.
        ViewGroup ad = (ViewGroup) root.getChildAt(root.getChildCount() - 1);
        assertEquals(1, ad.getChildCount());
        // Nothing is reported to Lua before the click.
        assertFalse(lua("call 8 1"));
        ad.getChildAt(0).performClick(); // the level-1 source, sid 7, won
        // The click uploads a type 3 stat for sid 7, mid 12 but no type 2 yet. It also reports 1
        // to handler 8 and removes the ad view.
        waitFor(() -> stat("\"type\":3,\"sid\":7,\"mid\":12"));
        assertFalse(stat("\"type\":2"));
        assertTrue(lua("call 8 1"));
        assertEquals(-1, root.indexOfChild(ad));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // wait time 3 s + 1 s
        // The type 2 stat for the same source arrives only after the 4 s idle.
        waitFor(() -> stat("\"type\":2,\"sid\":7,\"mid\":12"));
        // Lua registers for the next splash; the clicked one's timer and countdown end unheard.
        SplashADInterface.splashAdFinish(9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Handler 9 is still not called two seconds later.
        assertFalse(lua("call 9 1"));

        // The next splash, from a source not loaded yet: the app stops and resumes just before its
        // 5 s timer, which ends it before the resume task would.
        AdConfigPreferenceHelper.setADConfig("12", "[{\"pid\":1201,\"sdkSourceList\":[{\"sid\":7,\"key\":\"617|||717\",\"level\":1}]}]");
        SplashADInterface.openSplashAd("u");
        waitFor(() -> DayPreferenceHelper.getShowCount("12") == 2);
        // After 4800 ms the game is paused, stopped, restarted and resumed. 300 ms more reach the
        // 5 s timer, which reports 1 to handler 9.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4800));
        game.pause().stop();
        game.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(lua("call 9 1"));
        SplashADInterface.splashAdFinish(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Handler 10, registered after that splash ended, gets nothing from the resume task.
        assertFalse(lua("call 10 1"));
    }

    @Test
    public void rewardedVideoRewardsOrReportsTheLimit() throws Exception {
        SplashADInterface.vedioAdReward(21);
        SplashADInterface.vedioAdLimited(22);
        SplashADInterface.openVedioAd("u");
        ShadowLooper.idleMainLooper();
        // The first request fails at once and reports 0 to the limited handler 22 while config
        // "41" is fetched.
        assertTrue(lua("call 22 0")); // slot not switched on yet
        waitFor(() -> !"{}".equals(AdConfigPreferenceHelper.getAdConfig("41")));
        AdConfigPreferenceHelper.setADConfig("41", "{}"); // none stored: the load waits for the config
        SplashADInterface.openVedioAd("u");
        // The reward handler 21 gets 1 once the video is shown.
        waitFor(() -> lua("call 21 1"));
        SplashADInterface.openVedioAd("u"); // rewarded again with no handler registered again
        waitFor(() -> DayPreferenceHelper.getShowCount("41") == 2);
        ShadowLooper.idleMainLooper();
        // Exactly one "call 21 1": the handler is used once, so the second show reaches no
        // handler.
        assertEquals(1, ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge").stream().filter(i -> i.msg.equals("call 21 1")).count());
        while (DayPreferenceHelper.getShowCount("41") < 50) DayPreferenceHelper.setShowCount("41");
        SplashADInterface.vedioAdLimited(23);
        SplashADInterface.openVedioAd("u");
        ShadowLooper.idleMainLooper();
        // Handler 23 gets 1 once the count reaches 50.
        assertTrue(lua("call 23 1")); // "超过展示次数": the stand-in backend allows 50 shows a day
    }

    /**
     * True if any bridge message logged so far equals msg exactly, whatever its position.
     */
    private static boolean lua(String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
            if (item.msg.equals(msg)) return true;
        }
        return false;
    }

    private static boolean stat(String part) {
        // Holds the stats list's monitor while streaming over it, since uploads reach StubServer
        // on other threads.
        synchronized (StubServer.stats()) {
            return StubServer.stats().stream().anyMatch(s -> s.contains(part));
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 250 times with 20 ms sleeps, about 5 s, draining the main looper each
        // round. The final assertTrue makes a timeout fail the test.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
