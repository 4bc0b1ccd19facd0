/*
 * Drives InkeInterface and InKeSdkPluginAPI inside a Robolectric AppActivity and reads what
 * reached Lua from the Cocos2dxLuaJavaBridge log tag. Each bridge call is logged there as "release
 * N" or "call N json". One test follows login, payment and exit through both the Lua handler and a
 * registered IInkePluginCallback. The other sends HTTP requests through InkeInterface to
 * StubServer routes and checks the reported body and result. Each test clears ShadowLog after
 * registering its handler so only later calls are compared, and tearDown resets StubServer so
 * route overrides stay within one test.
 */
package com.sybelix.xsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.quavatro.ingkee.sdkplugin.IInkePluginCallback;
import com.quavatro.ingkee.sdkplugin.InKeSdkPluginAPI;
import com.quavatro.ingkee.sdkplugin.InkeSdkController;
import com.quavatro.ingkee.sdkplugin.entity.InkeUserInfo;

import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class InkeInterfaceTest {
    private AppActivity act;

    /** What the Lua bridge logged, in order. */
    static List<String> lua() {
        // Copies the message of each logged item, keeping log order, so callers can compare the
        // whole sequence with one assertEquals.
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) out.add(item.msg);
        return out;
    }

    static void awaitLua(int n) throws InterruptedException {
        // Polls at most 250 times with 20 ms sleeps, about 5 s, draining the main looper each
        // round so posted bridge calls run. On timeout it returns quietly and leaves the following
        // assertion to fail.
        for (int i = 0; i < 250 && lua().size() < n; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Before
    public void setUp() {
        act = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Every test starts from a closed loading layer, since the calls below open it again
        // through resultPay.
        InkeInterface.closeLoadingLayer();
    }

    @After
    public void tearDown() {
        StubServer.reset();
    }

    @Test
    public void inkeHostCallbacksReachLuaAndPlugin() throws Exception {
        final List<String> plugin = new ArrayList<>();
        InKeSdkPluginAPI.register(new IInkePluginCallback() {
            public void dealLogin(InkeUserInfo u) { plugin.add("login " + u); }
            public void dealPay(String p, boolean ok) { plugin.add("pay " + p + " " + ok); }
            public void dealPush(String push) { }
            public void setXlGlod(int n) { plugin.add("gold " + n); }
        });
        InkeInterface.registerInke("g1", "mahjong", "1.0");
        // The controller status is -1 while loginInke stores the user and 6 afterwards.
        // resultLogin then passes openid, token, nickname, sex and portrait to dealLogin, as the
        // toString check shows.
        InkeSdkController.getInstance().setStatus(-1);
        InkeInterface.loginInke("oid", "tok", "nick", "2", "http://p/1.png");
        InkeSdkController.getInstance().setStatus(6);

        InKeSdkPluginAPI.resultLogin(act);
        assertEquals("login InkeUserInfo{openid=oid, token=tok, nickname=nick, sex=2, portrait=http://p/1.png}",
                plugin.get(0));

        InkeInterface.registerLuaCallFunc(7);
        // Registering handler 8 over 7 logs "release 7", so the log is cleared between the two to
        // make that release the first expected entry.
        ShadowLog.clear();
        InkeInterface.registerLuaCallFunc(8);
        // Drains every activity already started, so the next getNextStartedActivity is the one
        // resultPay launches.
        while (shadowOf(act).getNextStartedActivity() != null) { }
        // resultPay both starts LoadingActivity and sends an EXCHANGE call with the prepay id to
        // the current Lua handler 8.
        InKeSdkPluginAPI.resultPay(act, "pp-1");
        assertEquals(LoadingActivity.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        InKeSdkPluginAPI.exit();
        // Waits for three entries: the release plus the EXCHANGE and INKE_CLOSE calls.
        awaitLua(3);
        assertEquals(List.of("release 7", "call 8 {\"callfuncType\":\"EXCHANGE\",\"prepayId\":\"pp-1\"}",
                "call 8 {\"callfuncType\":\"INKE_CLOSE\"}"), lua());

        // These reach the plugin callback: dealPay gets the prepay id from resultPay with true,
        // and setXlGlod gets 120. subList(1, 3) skips the login entry at index 0.
        InkeInterface.paySuccess();
        InkeInterface.updateUserAssets(120);
        assertEquals(List.of("pay pp-1 true", "gold 120"), plugin.subList(1, 3));
    }

    @Test
    public void httpHelperReportsBodyAndResult() throws Exception {
        StubServer.start();
        // The echo route replies with the method, the X-Seat header and the request body, so one
        // string shows how each request was built.
        StubServer.override("/echo", ex -> {
            byte[] b = (ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("X-Seat") + " "
                    + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        StubServer.override("/gone", ex -> {
            ex.sendResponseHeaders(404, -1); // no body
            ex.close();
        });
        StubServer.override("/busy", ex -> {
            byte[] b = "try later".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(503, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        // Handler 9 receives every HTTP result, and the log is cleared so only those results are
        // compared.
        InkeInterface.registerLuaCallFunc(9);
        ShadowLog.clear();
        // Port 1 refuses the connection, and the final exact list holds no DEAD entry, so a
        // request that never connects sends nothing to Lua.
        InkeInterface.sendHttpRequestGet("http://localhost:1/none", "", "DEAD");
        // Headers are passed as a JSON object. A GET carries no body, so the echo ends with a bare
        // space: "GET east ".
        InkeInterface.sendHttpRequestGet("http://web.service.example/echo", "{\"X-Seat\":\"east\"}", "GET1");
        awaitLua(1);
        InkeInterface.sendHttpRequestPost("http://web.service.example/echo", "a=1", "{\"X-Seat\":\"west\"}", "POST1");
        awaitLua(2);
        // A non-2xx status reports result "fail" but still carries the body. The 404 with no body
        // yields an empty response.
        InkeInterface.sendHttpRequestPost("http://web.service.example/busy", "", "", "POST2");
        awaitLua(3);
        InkeInterface.sendHttpRequestGet("http://web.service.example/gone", "", "GET2");
        awaitLua(4);
        // The extra sleep and idle give a late DEAD callback time to appear before the exact
        // comparison.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(
                "call 9 {\"callfuncType\":\"GET1\",\"result\":\"success\",\"response\":\"GET east \"}",
                "call 9 {\"callfuncType\":\"POST1\",\"result\":\"success\",\"response\":\"POST west a=1\"}",
                "call 9 {\"callfuncType\":\"POST2\",\"result\":\"fail\",\"response\":\"try later\"}",
                "call 9 {\"callfuncType\":\"GET2\",\"result\":\"fail\",\"response\":\"\"}"),
                lua());
    }
}
