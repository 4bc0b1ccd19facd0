/*
 * Handles a notification click passed in by the Umeng push library, and only when XsdkConfig
 * reports that push is in use. The message body is parsed into a UMessage, and each of its fields
 * is stored as a string in the shared PushDataManager under a key with the YOUMENG_ prefix. The
 * raw body is then forwarded to the Cocos2d-x AppActivity, and this activity finishes.
 */
package com.calnoto;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.umeng.message.UmengNotifyClickActivity;
import com.umeng.message.entity.UMessage;
import com.dalsalia.mahjonghn.R;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.PushDataManager;
import org.cocos2dx.lua.XsdkConfig;
import org.json.JSONException;
import org.json.JSONObject;

public class PushActivity extends UmengNotifyClickActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mipush);
    }

    @Override
    public void onMessage(Intent intent) {
        // When the push switch is off, nothing else runs: the super call is skipped, nothing is
        // stored, AppActivity is not started and this activity stays open.
        if(XsdkConfig.isUseUmengPush()) {
            super.onMessage(intent);
            String body = intent.getStringExtra("body");
            //解析内容
            try {
                // If the body is not valid JSON, the exception is swallowed and no YOUMENG_ keys
                // are written for this message, but the body is still forwarded below.
                JSONObject jsonBody = new JSONObject(body);
                UMessage msg = new UMessage(jsonBody);
                // Each value is concatenated with an empty string, so a null field is stored as
                // the text null rather than skipped; every call passes the same true flag.
                PushDataManager.getInstance().setMapData("YOUMENG_activity", msg.activity + "", true);
                PushDataManager.getInstance().setMapData("YOUMENG_after_open", msg.after_open + "", true);
                PushDataManager.getInstance().setMapData("YOUMENG_alias", msg.alias + "", true);
                PushDataManager.getInstance().setMapData("YOUMENG_builder_id", msg.builder_id + "", true);
                PushDataManager.getInstance().setMapData("YOUMENG_custom", msg.custom + "", true);
                PushDataManager.getInstance().setMapData("YOUMENG_display_type", msg.display_type + "", true);
                PushDataManager.getInstance().setMapData("YOUMENG_icon", msg.icon + "", true);
                PushDataManager.getInstance().setMapData("YOUMENG_img", msg.img + "", true);
                PushDataManager.getInstance().setMapData("YOUMENG_message_id", msg.message_id + "", true);
                PushDataManager.getInstance().setMapData("YOUMENG_msg_id", msg.msg_id + "", true);
                PushDataManager.getInstance().setMapData("YOUMENG_pulled_package", msg.pulled_package + "", true);
                PushDataManager.getInstance().setMapData("YOUMENG_pulled_service", msg.pulled_service + "", true);
                PushDataManager.getInstance().setMapData("YOUMENG_random_min", msg.random_min + "", true);
                PushDataManager.getInstance().setMapData("YOUMENG_sound", msg.sound + "", true);
                PushDataManager.getInstance().setMapData("YOUMENG_task_id", msg.task_id + "", true);
                PushDataManager.getInstance().setMapData("YOUMENG_text", msg.text + "", true);
                PushDataManager.getInstance().setMapData("YOUMENG_ticker", msg.ticker + "", true);
                PushDataManager.getInstance().setMapData("YOUMENG_title", msg.title + "", true);
                PushDataManager.getInstance().setMapData("YOUMENG_url", msg.url + "", true);
                PushDataManager.getInstance().setMapData("YOUMENG_extra", msg.extra + "", true);
            } catch (JSONException e) {
            }
            //打开cocos2d游戏
            Intent cocosIntent = new Intent(this, AppActivity.class);
            Log.e("PushActivity", body);
            // The receiving activity gets the unparsed JSON body under this extra name, whether or
            // not parsing succeeded.
            cocosIntent.putExtra("UmengNotifyClickActivity.MESSAGE", body);
            startActivity(cocosIntent);
            // Finishing right after startActivity keeps this relay activity off the back stack
            // behind AppActivity.
            finish();
        }
    }
}
