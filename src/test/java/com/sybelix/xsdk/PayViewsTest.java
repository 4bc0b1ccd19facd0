/*
 * Opens the payment screens the way the game starts them and checks what they show and send to Lua
 * handler 3. setUp registers the game and the handler, then calls resultPay so LoadingActivity is
 * started. open() then takes that screen, or any later one, from the activity's queue of started
 * intents and builds it from its intent. PaySelectView reports the chosen channel under the
 * order's event name, and PayWaitView loads the payment URL in a Cocos2dxWebView and reports
 * PAY_COMPLETE however it is left. Choosing a channel keeps the loading screen, while closing
 * either screen or completing payment finishes it.
 */
package com.sybelix.xsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsalia.mahjonghn.R;
import com.quavatro.ingkee.sdkplugin.InKeSdkPluginAPI;

import org.cocos2dx.lib.Cocos2dxWebView;
import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayViewsTest {
    /**
     * The screen shows title, prodPrice and account, and "event" becomes the callfuncType of the
     * reported choice.
     */
    private static final String ORDER = "{\"title\":\"钻石\",\"balance\":\"5\",\"prodName\":\"60钻\","
            + "\"prodPrice\":\"6元\",\"account\":\"u1\",\"event\":\"PAY_SEL\"}";
    private AppActivity act;

    @Before
    public void setUp() {
        act = Robolectric.buildActivity(AppActivity.class).setup().get();
        InkeInterface.closeLoadingLayer();
        InkeInterface.registerInke("g1", "mahjong", "1.0");
        InkeInterface.registerLuaCallFunc(3);
        // The plugin asks to pay: the loading screen opens, as the program starts it.
        InKeSdkPluginAPI.resultPay(act, "pp-2");
        // Idling runs the work resultPay posted. Clearing the log afterwards keeps its EXCHANGE
        // call to handler 3 out of every comparison below.
        ShadowLooper.idleMainLooper();
        ShadowLog.clear();
    }

    /** Opens the next screen the game started, as Android would. */
    private <T extends Activity> T open(Class<T> cls) {
        // Skips started intents of other classes. If none matches, the loop ends with a null
        // intent and the activity is built from that.
        Intent in;
        while ((in = shadowOf(act).getNextStartedActivity()) != null) {
            if (in.getComponent().getClassName().equals(cls.getName())) break;
        }
        return Robolectric.buildActivity(cls, in).setup().get();
    }

    private static boolean back(Activity a) {
        // Sends only ACTION_DOWN and returns whether the activity consumed it.
        return a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void paySelectScreenSendsChosenChannel() {
        LoadingActivity loading = open(LoadingActivity.class);
        InkeInterface.openPaySelectView(ORDER);
        PaySelectView v = open(PaySelectView.class);
        // The title is shown with two leading spaces.
        assertEquals("  钻石", ((TextView) v.findViewById(R.id.payv_title)).getText().toString());
        assertEquals("6元", ((TextView) v.findViewById(R.id.payv_label_price)).getText().toString());
        assertEquals("u1", ((TextView) v.findViewById(R.id.payv_label_account)).getText().toString());
        v.findViewById(R.id.payv_btn_wx).performClick();
        // Choosing a channel finishes the selection screen at once.
        assertTrue(v.isFinishing());
        InkeInterface.openPaySelectView(ORDER);
        open(PaySelectView.class).findViewById(R.id.payv_btn_zfb).performClick();
        ShadowLooper.idleMainLooper();
        // The wx button reports payType "wexin" and the zfb button "zhifubao", both under the
        // order's event.
        assertEquals(List.of("call 3 {\"callfuncType\":\"PAY_SEL\",\"payType\":\"wexin\"}",
                "call 3 {\"callfuncType\":\"PAY_SEL\",\"payType\":\"zhifubao\"}"), InkeInterfaceTest.lua());
        // A channel choice leaves the loading screen open for the payment that follows.
        assertFalse(loading.isFinishing());

        // Close sends nothing and closes the loading screen.
        InkeInterface.openPaySelectView(ORDER);
        v = open(PaySelectView.class);
        v.findViewById(R.id.payv_sel_close).performClick();
        assertTrue(v.isFinishing());
        assertTrue(loading.isFinishing());

        // An order without "event" leaves the buttons inert; back still closes.
        InkeInterface.openPaySelectView(ORDER.replace(",\"event\":\"PAY_SEL\"", ""));
        v = open(PaySelectView.class);
        // performClick returns false when no click listener ran, so without "event" neither button
        // has one.
        assertFalse(v.findViewById(R.id.payv_btn_wx).performClick());
        assertFalse(v.findViewById(R.id.payv_sel_close).performClick());
        assertTrue(back(v));
        assertTrue(v.isFinishing());
        ShadowLooper.idleMainLooper();
        // Still only the two channel calls: the close button and the back key sent nothing.
        assertEquals(2, InkeInterfaceTest.lua().size());
    }

    @Test
    public void payWaitScreenLoadsUrlThenReportsCompletion() {
        LoadingActivity loading = open(LoadingActivity.class);
        InkeInterface.openPayApp("http://web.service.example/pay?o=1");
        PayWaitView v = open(PayWaitView.class);
        ViewGroup content = v.findViewById(android.R.id.content);
        // The web view is the last child added to the content frame.
        Cocos2dxWebView web = (Cocos2dxWebView) content.getChildAt(content.getChildCount() - 1);
        assertEquals("http://web.service.example/pay?o=1", shadowOf(web).getLastLoadedUrl());
        View panel = v.findViewById(R.id.payv_wait_main);
        // The wait panel starts invisible and is shown once 2000 ms of main-looper time have
        // passed.
        assertEquals(View.INVISIBLE, panel.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(View.VISIBLE, panel.getVisibility());

        // Completing finishes both the wait screen and the loading screen.
        v.findViewById(R.id.payv_wait_btn_comp).performClick();
        assertTrue(v.isFinishing());
        assertTrue(loading.isFinishing());

        InkeInterface.openPayApp("http://web.service.example/pay?o=2");
        PayWaitView v2 = open(PayWaitView.class);
        // The close button and, below, the back key each finish their screen and report completion
        // too.
        v2.findViewById(R.id.payv_wait_btn_close).performClick();
        InkeInterface.openPayApp("http://web.service.example/pay?o=3");
        PayWaitView v3 = open(PayWaitView.class);
        assertTrue(back(v3));
        assertTrue(v2.isFinishing() && v3.isFinishing());
        ShadowLooper.idleMainLooper();
        String done = "call 3 {\"callfuncType\":\"PAY_COMPLETE\"}";
        // Three PAY_COMPLETE calls: one each from the complete button, the close button and the
        // back key.
        assertEquals(List.of(done, done, done), InkeInterfaceTest.lua());
    }
}
