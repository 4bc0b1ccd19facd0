/*
 * Robolectric tests of what gates a splash load: the mid switch, show, click and request limits
 * and intervals, stored ad configs, level priority, the wait timeout, the countdown skip, config
 * expiry and stat retries. Each test writes cloud settings with cloud() and the backend's sources
 * with served. It then calls load(), finishes or fails the recorded loader callbacks by hand and
 * compares the listener events.
 */
package com.dalsalia.huyusdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalsalia.huyusdk.base.ADSlot;
import com.dalsalia.huyusdk.base.feed.BaseFeedAD;
import com.dalsalia.huyusdk.base.splash.ISplashADLoader;
import com.dalsalia.huyusdk.base.splash.IStatisticCallback;
import com.dalsalia.huyusdk.base.splash.SplashADListener;
import com.dalsalia.huyusdk.base.util.ADError;
import com.dalsalia.huyusdk.bean.CloudControllerConfig;
import com.dalsalia.huyusdk.core.stat.RequestStat;
import com.dalsalia.huyusdk.core.stat.StatController;
import com.dalsalia.huyusdk.sharedpreference.AdConfigPreferenceHelper;
import com.dalsalia.huyusdk.sharedpreference.CloudConfigPreferenceHelper;
import com.dalsalia.huyusdk.sharedpreference.DayPreferenceHelper;
import com.dalsalia.huyusdk.utils.AndroidUtils;
import com.dalsalia.huyusdk.utils.CloudController;
import com.dalsalia.huyusdk.utils.ThirdADSdk;
import com.google.gson.Gson;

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
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The rules the splash and video loads rest on, with sid 1 answered by a loader the test drives. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {

    /**
     * Static because SID_MAP holds only TestLoader's class name, so a loader has no link to the
     * test instance. Each callback added here stands for one started source, in start order.
     */
    static final List<ISplashADLoader.LoaderCallback> calls = new ArrayList<>();

    public static class TestLoader implements ISplashADLoader {
        public void loadSplashAD(Activity activity, ADSlot adSlot, LoaderCallback callback) {
            calls.add(callback);
        }
    }

    private final List<String> events = new ArrayList<>();
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * Read by the stub server's handler, possibly on another thread, hence volatile. serve() must
     * set it before any load.
     */
    private volatile String served;
    private Activity activity;
    private String loader;

    @Before
    public void setUp() {
        StubServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AndroidUtils.init("1", "k", "u", activity);
        // put returns sid 1's previous class name, which tearDown puts back.
        loader = ThirdADSdk.SID_MAP.put(1, TestLoader.class.getName());
        calls.clear();
        StubServer.override("/ads/index", ex -> {
            requests.incrementAndGet();
            byte[] b = served.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
    }

    @After
    public void tearDown() {
        ThirdADSdk.SID_MAP.put(1, loader);
        StubServer.reset();
    }

    @Test
    public void aSwitchedOffMidGetsNoAdAndNoRequest() throws Exception {
        cloud("51", 0, "");
        serve("51", 1);
        load("51");
        assertEquals(Arrays.asList("noad 广告位被禁止"), events);
        // Running past the 2 s wait time and letting background threads run shows that no request,
        // no loader start and no second event come later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(0, requests.get() + calls.size());
        assertEquals(1, events.size());
    }

    @Test
    public void showIntervalThenShowLimitThenClickLimit() throws Exception {
        // As the loads below bear out, interval mi is the number of seconds between shows, limit
        // mi caps shows a day at 2 and mc caps clicks at 2. mr 0 and 99 keep the request rules out
        // of the way.
        cloud("52", 1, ",\"interval\":[{\"p\":\"52\",\"v\":{\"mr\":0,\"mi\":60}}],"
                + "\"limit\":[{\"p\":\"52\",\"v\":{\"mr\":99,\"mi\":2,\"mc\":2}}]");
        serve("52", 1);
        // One show, one click and a last show 61 s ago leave each rule one step short of tripping.
        DayPreferenceHelper.setShowCount("52");
        DayPreferenceHelper.setClickCount("52");
        DayPreferenceHelper.setLastShowTime("52", System.currentTimeMillis() - 61000);
        load("52");
        waitFor(() -> calls.size() == 1); // one below each limit still loads
        DayPreferenceHelper.setClickCount("52");
        load("52");
        DayPreferenceHelper.setShowCount("52");
        load("52");
        DayPreferenceHelper.setLastShowTime("52", System.currentTimeMillis());
        load("52");
        // The third load breaks both counts yet reports only the show limit, and the fourth breaks
        // all three rules yet reports only the interval. So the checks run interval, then show
        // count, then click count, and the first failure is the one reported.
        assertEquals(Arrays.asList("noad 超过点击次数", "noad 超过展示次数", "noad 广告展示过频"), events);
        assertEquals(1, calls.size());
    }

    @Test
    public void requestIntervalAndDailyRequestLimit() throws Exception {
        // interval mr 60 keeps config requests 60 s apart and limit mr 2 allows two a day; the
        // show and click rules are set loose.
        cloud("53", 1, ",\"interval\":[{\"p\":\"53\",\"v\":{\"mr\":60,\"mi\":0}}],"
                + "\"limit\":[{\"p\":\"53\",\"v\":{\"mr\":2,\"mi\":9,\"mc\":9}}]");
        serve("53", 1);
        // Only 30 s have passed since the last request, which is too soon, so no request is sent.
        DayPreferenceHelper.setLastRequestTime("53", System.currentTimeMillis() - 30000);
        load("53");
        // With the count at 1 and the last request 61 s ago, this load sends a request, bringing
        // the count to 2.
        DayPreferenceHelper.setRequestCount("53");
        DayPreferenceHelper.setLastRequestTime("53", System.currentTimeMillis() - 61000);
        load("53");
        waitFor(() -> DayPreferenceHelper.getRequestCount("53") == 2);
        // The interval has passed again, but the day's 2 requests are used up.
        DayPreferenceHelper.setLastRequestTime("53", System.currentTimeMillis() - 61000);
        load("53");
        Thread.sleep(300);
        assertEquals(1, requests.get());
    }

    @Test
    public void storedEmptyConfigCountsAsNone() throws Exception {
        cloud("54", 1, "");
        serve("54", 1);
        load("54");
        assertEquals(0, calls.size()); // nothing stored: the load waits for the config
        waitFor(() -> calls.size() == 1);
        served = "{\"result\":0}"; // the ad module is closed
        load("54");
        assertEquals(2, calls.size()); // started at once from the stored config
        // The refresh that was answered with result 0 stores {} for the mid and reports the failed
        // config request.
        waitFor(() -> "{}".equals(AdConfigPreferenceHelper.getAdConfig("54")));
        waitFor(() -> events.contains("noad request adconfig failed"));
        // {} now counts as no config at all, so this load does not start the loader from it.
        load("54");
        assertEquals(2, calls.size());
    }

    @Test
    public void smallerLevelWinsAndAFailedSourceLetsTheNextCachedShow() throws Exception {
        cloud("55", 1, "");
        // Sources are listed as levels 3, 1, 2, so calls 0, 1 and 2 are the loaders for levels 3,
        // 1 and 2.
        serve("55", 3, 1, 2);
        load("55");
        waitFor(() -> calls.size() == 3);
        load("55"); // a second call queues the sources again
        calls.get(2).loadFinish(new TestAD("2"));
        calls.get(0).loadFinish(new TestAD("3"));
        assertEquals(0, events.size()); // level 1 may still come
        // With level 1 failed, the smallest level that is ready, 2, is shown.
        calls.get(1).loadFailed("no fill");
        assertEquals(Arrays.asList("present 2"), events);
        // The level 3 ad that was not shown stays in the cache under its mid|||level key.
        assertEquals("3", ((TestAD) AllADCache.getInstance().getAD("55|||3")).name);
    }

    @Test
    public void waitTimeRunnableShowsTheBestCachedAdOrNone() throws Exception {
        cloud("56", 1, "");
        serve("56", 1, 2);
        BaseADLoader ad = load("56");
        waitFor(() -> calls.size() == 2);
        calls.get(1).loadFinish(new TestAD("2"));
        // Level 2 is ready but level 1 is not. At 1.9 s the 2 s wait_time set by cloud() has not
        // yet run out, so nothing is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(0, events.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(Arrays.asList("noad 没有广告数据"), events); // level 1 had not come
        TestAD best = new TestAD("1");
        calls.get(0).loadFinish(best);
        assertSame(best, AllADCache.getInstance().getAD("56|||1")); // cached, as one was shown
        // Run by hand with the same loader, the runnable shows the now-cached level 1 for mid 56.
        // For mid 57, which this test never configured, it reports no priority.
        new ShowADRunnable(slot("56"), activity, new FrameLayout(activity), listener(), ad).run();
        new ShowADRunnable(slot("57"), activity, new FrameLayout(activity), listener(), ad).run();
        assertEquals(Arrays.asList("noad 没有广告数据", "present 1", "noad no priority"), events);
    }

    @Test
    public void skippingTheCountdownDismissesOnce() throws Exception {
        cloud("59", 1, "");
        serve("59", 1);
        AdConfigPreferenceHelper.setADConfig("59", "[{\"sdkSourceList\":[{\"sid\":1,\"key\":\"59|||1\",\"level\":1}]}]");
        FrameLayout box = new FrameLayout(activity);
        // setShowTick(true) adds the countdown whose skip control is hys_jump_layout.
        new SplashAD().loadSplashAD(activity, box, new ADSlot.Builder().setAppId("1").setAppKey("k").setMid("59")
                .setShowTick(true).build(), listener());
        calls.get(calls.size() - 1).loadFinish(new TestAD("1")); // started at once from the stored config
        // The skip is tapped 2 s into the countdown, and 6 more seconds let any countdown end
        // fire. The listener must still see exactly one dismissal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        box.findViewById(R.id.hys_jump_layout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(Arrays.asList("present 1", "dismissed"), events);
    }

    @Test
    public void savedAdConfigExpiresAfterItsValidTime() throws Exception {
        // A config saved now with a one-hour valid time is fresh; with a valid time of 0 and 5 ms
        // gone it is expired. So a config expires once now is past its save time plus its valid
        // time.
        AdConfigPreferenceHelper.setAdConfigSaveTime("60");
        AdConfigPreferenceHelper.setExpireTime("60", 3600000);
        assertFalse(AdConfigPreferenceHelper.isExpired("60"));
        AdConfigPreferenceHelper.setExpireTime("60", 0);
        Thread.sleep(5);
        assertTrue(AdConfigPreferenceHelper.isExpired("60"));
    }

    @Test
    public void statUploadRetriesAtMostThreeTimes() throws Exception {
        AtomicInteger posts = new AtomicInteger();
        StubServer.override("/stat/index", ex -> {
            posts.incrementAndGet();
            byte[] b = "{\"result\":0}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        // uploadStat is called before any stat has been put for mid 58.
        StatController.getInstance().uploadStat("58");
        StatController.getInstance().putStat("58", new RequestStat());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900)); // wait time 3 s + 1 s
        Thread.sleep(200);
        assertEquals(0, posts.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Once the upload is due, every answer of result 0 counts as a failed upload, so the first
        // post plus three retries make four.
        waitFor(() -> posts.get() == 4);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(4, posts.get());
    }

    /** Cloud settings for mid, stored as fresh so no cloud request replaces them. */
    private static void cloud(String mid, int on, String more) {
        // The 2 s timeouts in the tests rest on wait_time 2 per mid. more is spliced in raw, so it
        // must be empty or begin with a comma.
        CloudController.getCloudController().initADConfig(new Gson().fromJson("{\"mid_onoff\":[{\"p\":\"" + mid
                + "\",\"v\":" + on + "}],\"wait_time\":[{\"p\":\"" + mid + "\",\"v\":2}]" + more + "}",
                CloudControllerConfig.class));
        CloudConfigPreferenceHelper.setSaveTime(System.currentTimeMillis());
        CloudConfigPreferenceHelper.setExpireTime(3600000);
    }

    /** The backend's config: one sid-1 source per level, keyed "mid|||level". */
    private void serve(String mid, int... levels) {
        StringBuilder s = new StringBuilder();
        for (int l : levels) {
            // For levels 3, 1, 2 this builds three sid 1 sources keyed mid|||3, mid|||1 and
            // mid|||2, in that order, each carrying its level.
            s.append(s.length() == 0 ? "" : ",").append("{\"sid\":1,\"key\":\"").append(mid).append("|||").append(l)
                    .append("\",\"level\":").append(l).append('}');
        }
        served = "{\"result\":1,\"data\":[{\"pid\":5,\"p1\":\"1\",\"p2\":\"2\",\"sdkSourceList\":[" + s + "]}]}";
    }

    private static ADSlot slot(String mid) {
        return new ADSlot.Builder().setAppId("1").setAppKey("k").setMid(mid).build();
    }

    private BaseADLoader load(String mid) {
        SplashAD ad = new SplashAD();
        ad.loadSplashAD(activity, new FrameLayout(activity), slot(mid), listener());
        return ad;
    }

    private SplashADListener listener() {
        return new SplashADListener() {
            public void onADPresent() { }
            public void onADClicked() { }
            public void onADTick(long millisUntilFinished) { }
            public void onADDismissed() { events.add("dismissed"); }
            public void onNoAD(ADError error) { events.add("noad " + error.getMessage()); }
        };
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 250 rounds of 20 ms, about 5 s, idling the main looper each round so posted
        // callbacks run. The final assert fails the test on a timeout.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * A feed ad whose render records "present" plus its name, so events show which ad the SDK
     * chose to draw.
     */
    private class TestAD extends BaseFeedAD {
        final String name;

        TestAD(String name) { this.name = name; }

        public void render(ViewGroup v, SplashADListener l, IStatisticCallback c) { events.add("present " + name); }
        public String getTitle() { return name; }
        public String getImageUrl() { return "http://a.ads.example/img/ad.png"; }
        public View getAdView(boolean isAudio, boolean isFull) { return null; }
        public void setActivityForDownloadApp(Activity activity) { }
        public int getInteractionType() { return 0; }
        public boolean isValid() { return true; }
        public String getSource() { return ""; }
        public String getDescription() { return ""; }
        public int getImageMode() { return 1; }
    }
}
