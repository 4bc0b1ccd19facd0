/*
 * Loads the payment URL in an invisible, zero-size web view and, after two seconds, shows a panel
 * with close and done buttons. Both buttons and Back go through closeView, which posts
 * PAY_COMPLETE to Lua, dismisses the loading screen and finishes. Lua therefore gets the same
 * event whichever way the screen is left.
 */
package com.sybelix.xsdk;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsalia.mahjonghn.R;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxWebView;
import org.json.JSONException;
import org.json.JSONObject;

public class PayWaitView extends Cocos2dxActivity {

    private LinearLayout mainView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // 全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.pay_wait_view);

        mainView = (LinearLayout)findViewById(R.id.payv_wait_main);
        // Hidden at first; the delayed runnable below makes it visible.
        mainView.setVisibility(View.INVISIBLE);


        // 关闭按钮
        TextView btnClose = (TextView)findViewById(R.id.payv_wait_btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeView();
            }
        });

        // 支付完成
        TextView btnComp = (TextView)findViewById(R.id.payv_wait_btn_comp);
        btnComp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeView();
            }
        });

        Intent intent = getIntent();
        String loadUrl = intent.getStringExtra("loadUrl");

        // The web view has a zero rectangle, zero layout size and is invisible, so the page loads
        // without being shown.
        Cocos2dxWebView webView = new Cocos2dxWebView(this);
        webView.loadUrl( loadUrl );
        webView.setWebViewRect(0,0,0,0);
        addContentView(webView, new FrameLayout.LayoutParams(0, 0));
        webView.setVisibility(View.INVISIBLE);

        // This Handler is created in onCreate on the main thread, so it posts there. The panel
        // appears 2000 ms later whatever the page's load state.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mainView.setVisibility(View.VISIBLE);
            }
        }, 2000 );
    }



    public void closeView() {
        JSONObject jAppData=new JSONObject();
        try {
            jAppData.put("callfuncType", "PAY_COMPLETE");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Lua is told before the loading screen is closed, but both calls only queue work on other
        // threads.
        InkeInterface.postMsgToLua(jAppData.toString());

        InkeInterface.closeLoadingLayer();

        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first down event of a key is handled, so holding Back calls closeView once.
        // Other keys fall through to the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            Log.i(this.toString(),
                    String.format("dispatchKeyEvent: %s", event.getKeyCode()));

            switch (event.getKeyCode()) {

                case KeyEvent.KEYCODE_BACK:
                    // Back behaves like either button and consumes the event, so the default Back
                    // handling never runs.
                    closeView();
                    return true;
            }

        }

        return super.dispatchKeyEvent(event);
    }
}
