/*
 * Tests that a tapped push's JSON, both its top-level fields and its body fields, is flattened
 * into PushDataManager under keys prefixed YOUMENG_, and that AppActivity is started with the raw
 * body. tap feeds one body through onMessage, then asserts that the game is launched and that the
 * push screen is finishing.
 */
package com.calnoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.PushDataManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushActivityTest {

    private static Intent tap(PushActivity act, String body) {
        Intent in = new Intent().putExtra("body", body);
        act.onMessage(in);
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(act.isFinishing());
        return next;
    }

    @Test
    public void pushTapStoresFieldsAndStartsGame() {
        String body = "{\"msg_id\":\"m7\",\"display_type\":\"notification\",\"random_min\":3,"
                + "\"body\":{\"title\":\"T1\",\"text\":\"hi\",\"after_open\":\"go_app\"},"
                + "\"extra\":{\"room\":\"88\"}}";
        Intent next = tap(Robolectric.buildActivity(PushActivity.class).setup().get(), body);
        PushDataManager data = PushDataManager.getInstance();
        assertEquals("m7", data.getMapData("YOUMENG_msg_id"));
        assertEquals("T1", data.getMapData("YOUMENG_title"));
        assertEquals("hi", data.getMapData("YOUMENG_text"));
        assertEquals("go_app", data.getMapData("YOUMENG_after_open"));
        assertEquals("3", data.getMapData("YOUMENG_random_min"));
        // random_min is stored as text, and the extra object is stored in its map form.
        assertEquals("{room=88}", data.getMapData("YOUMENG_extra"));
        // The untouched JSON string travels on in the UmengNotifyClickActivity.MESSAGE extra.
        assertEquals(body, next.getStringExtra("UmengNotifyClickActivity.MESSAGE"));

        // A body that is not JSON stores nothing but still starts the game.
        tap(Robolectric.buildActivity(PushActivity.class).setup().get(), "not json");
        // The store is process-wide, so finding the first push's title still there shows that the
        // bad body wrote nothing.
        assertEquals("T1", data.getMapData("YOUMENG_title"));
    }
}
