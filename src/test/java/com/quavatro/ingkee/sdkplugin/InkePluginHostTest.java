/*
 * A login through InkeInterface opens LoadingActivity, which checks the network and permissions
 * and asks /app/sdk_upgrade_api for a plan. It then downloads and checks the plugin zip, unpacks
 * it and starts the plugin's main activity. Background work is queued in background and run one
 * task at a time by await, which also notes each progress value. newProcess resets static
 * singletons by reflection and registers again, so one test can also play a fresh start.
 */
package com.quavatro.ingkee.sdkplugin;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.didi.virtualapk.PluginManager;
import com.quavatro.ingkee.sdkplugin.entity.InkeUserInfo;
import com.quavatro.ingkee.sdkplugin.update.PluginUpdateManager;
import com.quavatro.ingkee.sdkplugin.util.AppInitializer;
import com.quavatro.ingkee.sdkplugin.util.PermissionChecker;
import com.sybelix.xsdk.InkeInterface;

import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class InkePluginHostTest {
    private static final String API = "/app/sdk_upgrade_api";
    private static final String MAIN = "com.quavatro.ingkee.sdk.InkeMainActivity";

    /**
     * AsyncTask bodies held back by the overridden executor; each one runs only when await picks
     * it.
     */
    private final List<Runnable> background = new ArrayList<>();
    /**
     * What the plugin callback received, as short strings such as "login oid".
     */
    private final List<String> plugin = new ArrayList<>();
    /**
     * Progress values in the order they were shown, each added only when it differs from the one
     * before.
     */
    private final List<Integer> progress = new ArrayList<>();
    private Application app;
    private AppActivity game;
    private ActivityController<LoadingActivity> loading;

    private final IInkePluginCallback callback = new IInkePluginCallback() {
        public void dealLogin(InkeUserInfo user) { plugin.add("login " + user.openid); }
        public void dealPay(String payinfo, boolean success) { plugin.add("pay " + payinfo + " " + success); }
        public void dealPush(String push) { plugin.add("push " + push); }
        public void setXlGlod(int gold) { plugin.add("gold " + gold); }
    };

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        StubServer.reset();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        app = RuntimeEnvironment.getApplication();
        // Creating AppActivity initialises the bridges; any activities it started are drained so
        // later checks see only new starts.
        game = Robolectric.buildActivity(AppActivity.class).create().get();
        while (shadowOf(app).getNextStartedActivity() != null) { }
        // Wi-Fi is the default, so no mobile-data prompt comes up.
        network(ConnectivityManager.TYPE_WIFI);
        newProcess();
    }

    @After
    public void tearDown() {
        StubServer.reset();
    }

    /** What a fresh process holds: the singletons anew, and the game's and plugin's registrations. */
    private void newProcess() throws Exception {
        set(InkeSdkController.class, "instance", new InkeSdkController());
        set(PluginManager.class, "sInstance", null);
        set(LoadingActivity.class, "loadingStarted", false);
        // The private constructor is opened by reflection to install a new PluginUpdateManager, as
        // a new process would create one.
        AppInitializer.init(app);
        Constructor<PluginUpdateManager> c = PluginUpdateManager.class.getDeclaredConstructor();
        c.setAccessible(true);
        set(PluginUpdateManager.class, "instance", c.newInstance());
        // The game's registration and the plugin's callback are set up again after the resets.
        InkeInterface.registerInke("g1", "mahjong", "2.0");
        InKeSdkPluginAPI.register(callback);
    }

    private static void set(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * A negative type stands for no active network.
     */
    private void network(int type) {
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    /**
     * The next started activity must be LoadingActivity; it is built from that very intent and
     * taken through setup.
     */
    private LoadingActivity openLoading() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), intent.getComponent().getClassName());
        loading = Robolectric.buildActivity(LoadingActivity.class, intent).setup();
        progress.clear();
        return loading.get();
    }

    /**
     * The loading view holds the progress bar, the tip text and the retry control as children 0, 1
     * and 2.
     */
    private ViewGroup loadingView() {
        return loading.get().findViewById(R.id.loading_view);
    }

    private String tips() {
        return ((TextView) loadingView().getChildAt(1)).getText().toString();
    }

    private View retry() {
        return loadingView().getChildAt(2);
    }

    /** Runs main-looper work and install tasks one at a time, noting each progress shown, until done. */
    private void await(BooleanSupplier done) throws InterruptedException {
        // Each round runs one main-looper task if one is pending, otherwise the oldest background
        // task, otherwise it sleeps 5 ms. The bar is read after every main task, and the loop
        // fails after 15 s.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (!main.isIdle()) {
                main.runOneTask();
                int p = ((ProgressBar) loadingView().getChildAt(0)).getProgress();
                if (progress.isEmpty() || progress.get(progress.size() - 1) != p) progress.add(p);
            } else if (!background.isEmpty()) {
                background.remove(0).run();
            } else {
                Thread.sleep(5);
            }
        }
    }

    /** Waits for the retry button after the server was asked, then lets late answers land. */
    private void awaitError(String text, AtomicInteger asked, int before) throws Exception {
        // Waits until the counter has passed before, the retry control is visible and the tip
        // matches. Checking again after a further 300 ms ensures a late answer does not change the
        // screen.
        await(() -> asked.get() > before && retry().getVisibility() == View.VISIBLE && text.equals(tips()));
        long end = System.currentTimeMillis() + 300;
        await(() -> System.currentTimeMillis() > end);
        assertEquals(text, tips());
        assertEquals(View.VISIBLE, retry().getVisibility());
    }

    private String nextStarted() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    private void clickDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The game logs in on Wi-Fi with permissions granted, and the plugin loads and starts. */
    private void load() throws Exception {
        // The permissions that PermissionChecker asks for are granted up front, so no request
        // interrupts the load.
        shadowOf(app).grantPermissions(PermissionChecker.PERMISSIONS);
        InkeInterface.loginInke("oid", "tok", "nick", "1", "http://p/1.png");
        LoadingActivity a = openLoading();
        await(a::isFinishing);
        // The finished loading screen is taken through the rest of its lifecycle.
        loading.pause().stop().destroy();
        assertEquals(MAIN, nextStarted());
    }

    private static void serve(String path, int code, byte[] body, AtomicInteger hits) {
        StubServer.override(path, ex -> {
            hits.incrementAndGet();
            // An empty body is declared with a length of -1 rather than 0.
            ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
    }

    private static byte[] plan(byte[] zip, String name, String version) throws Exception {
        // The lowercase hex MD5 of the given bytes; passing "other" instead of the served zip
        // forces a mismatch.
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(zip)) md5.append(String.format("%02x", b));
        // sdk_url ends in /plugin/ plus name, the path under which a test then serves the zip.
        return ("{\"md5\":\"" + md5 + "\",\"sdk_url\":\"http://web.service.example/plugin/" + name
                + "\",\"version\":\"" + version + "\"}").getBytes();
    }

    /** The stand-in plugin zip with its folder renamed. */
    private static byte[] zipIn(String dir) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(StubServer.pluginZip()));
             ZipOutputStream z = new ZipOutputStream(out)) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Entry paths that contain inkesdk_6.0.0 get the new folder name, so the zip
                // unpacks as a different version.
                z.putNextEntry(new ZipEntry(e.getName().replace("inkesdk_6.0.0", dir)));
                z.write(in.readAllBytes());
            }
        }
        return out.toByteArray();
    }

    private File pluginDir() {
        // The plugin's zips and folders live under ingkee_sdk_plugin in the app's external files
        // directory.
        return new File(app.getExternalFilesDir(null), "ingkee_sdk_plugin");
    }

    @Test
    public void loadingChecksNetworkAndPermissionsThenLoadsAndStartsThePlugin() throws Exception {
        // With no network, the no-network layout is shown in place of the loading view.
        network(-1);
        InkeInterface.loginInke("oid", "tok", "nick", "1", "http://p/1.png");
        LoadingActivity a = openLoading();
        ViewGroup noNetwork = a.findViewById(R.id.lay_nonetwork);
        assertEquals(View.VISIBLE, noNetwork.getVisibility());
        assertEquals(View.GONE, loadingView().getVisibility());

        // Refresh on mobile data asks first; cancel closes.
        network(ConnectivityManager.TYPE_MOBILE);
        noNetwork.getChildAt(1).performClick();
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());

        // A push opens it again; continue goes on and asks for the permissions.
        InkeUserInfo user = new InkeUserInfo();
        user.openid = "oid";
        user.token = "tok";
        InKeSdkHostAPI.push(game, user, "msg-1");
        a = openLoading();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The runtime permission request goes out with code 1001.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(1001, asked.requestCode);

        network(ConnectivityManager.TYPE_WIFI);
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // Both results are 0, which is PackageManager.PERMISSION_GRANTED, so the load goes on now
        // that Wi-Fi is back.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0, 0});
        await(a::isFinishing);

        // The last three distinct progress values shown are 80, 90 and 100.
        assertEquals(asList(80, 90, 100), progress.subList(progress.size() - 3, progress.size()));
        assertTrue(InkeSdkController.getInstance().isStarted());
        assertEquals(MAIN, nextStarted());
        // The login reached the plugin first, followed by the push that reopened the screen.
        assertEquals(asList("login oid", "push msg-1"), plugin);
        // The unpacked plugin sits in inkesdk_6.0.0, the folder name inside the zip that
        // StubServer provides.
        assertTrue(new File(pluginDir(), "inkesdk_6.0.0/inke.json").exists());
        assertEquals("com.quavatro.ingkee.sdk",
                PluginManager.getInstance(app).getAllLoadedPlugins().get(0).getPackageName());
    }

    @Test
    public void failuresShowTheirErrorWithRetry() throws Exception {
        shadowOf(app).grantPermissions(PermissionChecker.PERMISSIONS);
        AtomicInteger asked = new AtomicInteger();
        AtomicInteger fetched = new AtomicInteger();
        // The upgrade API fails with a 500 status.
        serve(API, 500, "down".getBytes(), asked);
        InkeInterface.loginInke("oid", "tok", "nick", "1", "");
        openLoading();
        awaitError("下载失败", asked, 0);

        // Answered without a plugin.
        serve(API, 200, "{}".getBytes(), asked);
        int n = asked.get();
        retry().performClick();
        awaitError("下载失败", asked, n);

        // The zip does not match its md5: it is deleted.
        byte[] zip = StubServer.pluginZip();
        // The plan carries the MD5 of other bytes, so the downloaded zip fails the check.
        serve(API, 200, plan("other".getBytes(), "inkesdk_1.0.0.zip", "1.0.0"), asked);
        serve("/plugin/inkesdk_1.0.0.zip", 200, zip, fetched);
        retry().performClick();
        // Waiting on fetched ensures the zip really was downloaded before the failure.
        awaitError("下载失败", fetched, 0);
        assertFalse(new File(pluginDir(), "inkesdk_1.0.0.zip").exists());

        // The download fails.
        serve(API, 200, plan(zip, "inkesdk_1.0.0.zip", "1.0.0"), asked);
        // The zip request is answered with a 404 and no body.
        serve("/plugin/inkesdk_1.0.0.zip", 404, new byte[0], fetched);
        n = fetched.get();
        retry().performClick();
        awaitError("下载失败", fetched, n);

        // A zip that matches its md5 but is no zip.
        byte[] bad = "no zip".getBytes();
        // The MD5 matches but unpacking fails, which shows a different tip, and the controller
        // never starts.
        serve(API, 200, plan(bad, "inkesdk_bad.zip", "1.0.0"), asked);
        serve("/plugin/inkesdk_bad.zip", 200, bad, fetched);
        n = fetched.get();
        retry().performClick();
        awaitError("安装错误", fetched, n);
        assertFalse(InkeSdkController.getInstance().isStarted());
    }

    @Test
    public void startedAgainGoesStraightToPluginAndDailyUpdateInstallsOnNextStart() throws Exception {
        // A partial zip from an earlier try: the download resumes it.
        pluginDir().mkdirs();
        // The first 100 bytes of the real zip, named like the download the plan will ask for.
        Files.write(new File(pluginDir(), "inkesdk_1.0.0.zip").toPath(), Arrays.copyOf(StubServer.pluginZip(), 100));
        load();
        plugin.clear();
        // With the plugin already installed, login goes straight to the plugin's main activity
        // without a loading screen.
        InkeInterface.loginInke("oid", "tok", "nick", "1", "");
        assertEquals(MAIN, nextStarted());

        // A day later a push opens it, and the update check fetches a newer version.
        AppInitializer.putLong("plugin_update_time", 0L);
        AppInitializer.commit();
        byte[] zip = zipIn("inkesdk_1.0.1");
        serve(API, 200, plan(zip, "inkesdk_1.0.1.zip", "1.0.1"), new AtomicInteger());
        AtomicReference<String> range = new AtomicReference<>();
        StubServer.override("/plugin/inkesdk_1.0.1.zip", ex -> {
            // Records the Range header; String.valueOf turns a missing header into the text null.
            range.set(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
            ex.sendResponseHeaders(200, zip.length);
            ex.getResponseBody().write(zip);
            ex.close();
        });
        InKeSdkHostAPI.push(game, InKeSdkPluginAPI.getUserInfo(), "msg-2");
        assertEquals(MAIN, nextStarted());
        // One login comes from loginInke, then a login and the push come from the push start.
        assertEquals(asList("login oid", "login oid", "push msg-2"), plugin);
        // Waits for controller status -4 before reading the saved pending version.
        await(() -> InkeSdkController.getInstance().getStatus() == -4);
        assertEquals("1.0.1", AppInitializer.getString("plugin_update_version"));
        assertEquals("null", range.get()); // a new file asks for all of it

        // In a fresh process, this login goes through the loading screen and installs the pending
        // 1.0.1.
        newProcess();
        InkeInterface.loginInke("oid", "tok", "nick", "1", "");
        LoadingActivity a = openLoading();
        await(a::isFinishing);
        assertEquals(MAIN, nextStarted());
        // The pending version becomes current and its key is emptied. The old partial zip and the
        // 6.0.0 folder are removed, and only one plugin is loaded.
        assertEquals("1.0.1", PluginUpdateManager.getInstance().getCurrentPlugin().version);
        assertEquals("1.0.1", AppInitializer.getString("plugin_version"));
        assertEquals("", AppInitializer.getString("plugin_update_version"));
        assertFalse(new File(pluginDir(), "inkesdk_1.0.0.zip").exists());
        assertFalse(new File(pluginDir(), "inkesdk_6.0.0").exists());
        assertEquals(1, PluginManager.getInstance(app).getAllLoadedPlugins().size());
    }

    @Test
    public void pluginSideCallsAnswerFromTheHostOrReachIt() throws Exception {
        load();
        plugin.clear();
        // The plugin-side getters read back what the game registered and logged in with.
        assertEquals("g1", InKeSdkPluginAPI.getAppId());
        assertEquals("2.0", InKeSdkPluginAPI.getVersion());
        assertEquals("tok", InKeSdkPluginAPI.getUserInfo().token);
        assertEquals("http://p/1.png", InKeSdkPluginAPI.getUserInfo().portrait);
        // updateUserAssets reaches the callback as setXlGlod and also sets the gold that the
        // plugin reads.
        InkeInterface.updateUserAssets(30);
        assertEquals(30, InKeSdkPluginAPI.getXlGold());

        // With Lua function 7 registered, resultPay and exit reach the game's Lua side. They
        // appear in the bridge log as call 7 with EXCHANGE and prepay-1, then with INKE_CLOSE.
        InkeInterface.registerLuaCallFunc(7);
        InKeSdkPluginAPI.resultLogin(game);
        InKeSdkPluginAPI.resultPay(game, "prepay-1");
        InkeInterface.paySuccess();
        InKeSdkPluginAPI.exit();
        ShadowLooper.idleMainLooper();
        // resultLogin and paySuccess reach the callback as a login and a successful pay of
        // prepay-1.
        assertEquals(asList("gold 30", "login oid", "pay prepay-1 true"), plugin);
        StringBuilder lua = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) lua.append(item.msg);
        assertTrue(lua.toString(), lua.toString().matches(".*call 7 \\{.*EXCHANGE.*prepay-1.*call 7 \\{.*INKE_CLOSE.*"));

        // Started again from a non-Activity context: the plugin opens in a new task.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        // Earlier starts were drained first, so the intent read back is the one from this call.
        InKeSdkHostAPI.start(app, InKeSdkPluginAPI.getUserInfo());
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(MAIN, again.getComponent().getClassName());
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void versionsOrderByTheirNumberParts() {
        // isVersionUpToDate(a, b) is true when a is at least b, comparing the dot-separated parts
        // as numbers. So 1.2.9 is below 1.2.10, and 1.2 counts as up to date against 1.2.0.
        PluginUpdateManager m = PluginUpdateManager.getInstance();
        assertFalse(m.isVersionUpToDate("1.2.9", "1.2.10"));
        assertTrue(m.isVersionUpToDate("1.2.10", "1.2.9"));
        assertTrue(m.isVersionUpToDate("1.2", "1.2.0"));
        assertFalse(m.isVersionUpToDate("1.9.9", "2.0"));
    }
}
