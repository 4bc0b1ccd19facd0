/*
 * Drives splash and rewarded video loads through the SDK's real third-party loaders against the
 * stub server. setUp pulls the cloud config with a video load for mid 99 and waits until the ad
 * configs for mids 12 and 41 are stored. serve() later swaps a mid's source list by answering
 * /ads/index anew and running a config-only load. Rec turns every callback into a word in events,
 * which the tests compare in order.
 */
package com.dalsalia.huyusdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.dalsalia.huyusdk.base.ADSlot;
import com.dalsalia.huyusdk.base.splash.SplashADListener;
import com.dalsalia.huyusdk.base.util.ADError;
import com.dalsalia.huyusdk.base.video.IVideoADListener;
import com.dalsalia.huyusdk.sharedpreference.AdConfigPreferenceHelper;
import com.dalsalia.huyusdk.sharedpreference.DayPreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Splash and rewarded video ads through the third-party loaders picked by sid. */
@RunWith(RobolectricTestRunner.class)
public class ThirdADSdkTest {

    private final List<String> events = new ArrayList<>();
    private final Rec rec = new Rec();
    private Activity activity;
    private FrameLayout container;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        StubServer.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        // The first load fetches the cloud config, which turns mids 12 and 41 on and prefetches
        // their ad configs.
        new VideoAD().loadVideoAD(activity, slot("99").build(), null);
        waitUntil(() -> !"{}".equals(AdConfigPreferenceHelper.getAdConfig("12"))
                && !"{}".equals(AdConfigPreferenceHelper.getAdConfig("41")));
        // Stats posted during setup are dropped, so each test sees only its own.
        StubServer.stats().clear();
    }

    @After
    public void tearDown() {
        StubServer.reset();
    }

    @Test
    public void splashAdFromTencentByteDanceFeedAndByteDanceSplash() throws Exception {
        for (int sid : new int[]{1, 3, 7}) {
            serve("12", src(sid, 1, "60" + sid + "|||70" + sid));
            events.clear();
            container = new FrameLayout(activity);
            activity.setContentView(container);
            // Taken before the load so the end of the loop can wait for this load's own config
            // request.
            int requests = DayPreferenceHelper.getRequestCount("12");
            new SplashAD().loadSplashAD(activity, container, slot("12").setShowTick(true).build(), rec);
            waitUntil(() -> events.contains("present"));
            View ad = container.getChildAt(0);
            // sid 1 and 3 are drawn in SplashAD's image layout, sid 7 draws itself
            assertEquals("sid " + sid, sid != 7, ad.findViewById(R.id.hys_iv_splash) != null);
            (sid == 7 ? ad : container).performClick();
            // Waits until a stat with type 3 for this sid and mid 12 has reached the server.
            waitUntil(() -> StubServer.stats().stream()
                    .anyMatch(s -> s.contains("\"type\":3,\"sid\":" + sid + ",\"mid\":12")));
            // the countdown of sid 1 and 3, the time over of sid 7
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            // Each sid must give exactly one present, one click and one dismissal, in that order.
            assertEquals("sid " + sid, Arrays.asList("present", "click", "dismissed"), events);
            // this load's own config request lands before the next serve, or its late answer
            // would overwrite the next config
            waitUntil(() -> DayPreferenceHelper.getRequestCount("12") > requests);
        }
    }

    @Test
    public void rewardVideoPlaysAndTheNextIsPreloaded() throws Exception {
        serve("41", src(5, 1, "605|||705"));
        // The reward name and amount set on the slot come back through onRewardVerify.
        ADSlot slot = slot("41").setRewardName("gold").setRewardAmount(10).build();
        new VideoAD().loadVideoAD(activity, slot, rec);
        waitUntil(() -> events.contains("close"));
        // loaded and cached come before show, and the reward is reported as verified before the
        // close.
        assertEquals(Arrays.asList("loaded", "cached", "show", "complete", "reward true 10 gold", "close"),
                events.subList(0, 6));
        waitUntil(() -> events.size() == 8); // the next one, loaded after the show
        events.clear();
        // When the same slot is loaded again, its first event is show, with no loaded or cached
        // event before it. So the ad preloaded after the first show is the one that plays.
        new VideoAD().loadVideoAD(activity, slot, rec);
        waitUntil(() -> events.contains("close"));
        assertEquals("show", events.get(0));
    }

    @Test
    public void aSourceWithNoAdDropsOutSoALowerOneShows() throws Exception {
        // The level 1 sid 7 source has a key whose second part is blank and gives no ad. So the
        // level 2 sid 1 source is shown in SplashAD's image view.
        serve("12", src(7, 1, "617|||  "), src(1, 2, "611|||711"));
        new SplashAD().loadSplashAD(activity, container, slot("12").build(), rec);
        waitUntil(() -> events.contains("present"));
        assertNotNull(container.findViewById(R.id.hys_iv_splash));

        // Video works the same way: the blank-keyed level 1 source drops out and level 2 plays,
        // with no no-ad event.
        serve("41", src(5, 1, "615|||  "), src(5, 2, "625|||725"));
        new VideoAD().loadVideoAD(activity, slot("41").build(), rec);
        waitUntil(() -> events.contains("close"));
        assertFalse(events.contains("noad"));
    }

    private static ADSlot.Builder slot(String mid) {
        // Every slot shares the app id, key and user id; each test adds the mid and any extras.
        return new ADSlot.Builder().setAppId("app").setAppKey("key").setMid(mid).setUserID("u1");
    }

    private static String src(int sid, int level, String key) {
        // Builds one source entry; for example, src(1, 2, "611|||711") gives sid 1, level 2 and
        // that key.
        return "{\"sid\":" + sid + ",\"level\":" + level + ",\"key\":\"" + key + "\"}";
    }

    /** Has the stand-in backend list these sources for mid, and lets the SDK fetch that config. */
    private void serve(String mid, String... sources) throws Exception {
        byte[] body = ("{\"result\":1,\"expired\":3600,\"data\":[{\"pid\":9,\"p1\":\"a\",\"p2\":\"b\","
                + "\"sdkSourceList\":[" + String.join(",", sources) + "]}]}").getBytes(StandardCharsets.UTF_8);
        // The body is fixed when serve is called, so later loads of any mid get this list until
        // the next override.
        StubServer.override("/ads/index", ex -> {
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        // The listener is null because this load only fetches and stores the new config.
        new VideoAD().loadVideoAD(activity, slot(mid).build(), null); // config only
        // Waiting for the first source's JSON to appear in the stored config ensures that the new
        // list has replaced the old one.
        waitUntil(() -> AdConfigPreferenceHelper.getAdConfig(mid).contains(sources[0]));
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Polls up to 1500 rounds of 10 ms, about 15 s, running main-looper tasks between checks.
        // The last assert fails the test on a timeout.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private class Rec implements SplashADListener, IVideoADListener {
        public void onADPresent() { events.add("present"); }
        public void onADClicked() { events.add("click"); }
        public void onADTick(long millisUntilFinished) { }
        public void onADDismissed() { events.add("dismissed"); }
        public void onNoAD(ADError error) { events.add("noad"); }
        public void onVideoComplete() { events.add("complete"); }
        public void onAdClose() { events.add("close"); }
        public void onAdShow() { events.add("show"); }
        public void onAdVideoBarClick() { events.add("bar click"); }
        public void onADCached() { events.add("cached"); }
        /**
         * Logs the verified flag, the amount and the name, for example "reward true 10 gold".
         */
        public void onRewardVerify(boolean verified, int amount, String name) {
            events.add("reward " + verified + " " + amount + " " + name);
        }
        public void onADLoaded() { events.add("loaded"); }
    }
}
