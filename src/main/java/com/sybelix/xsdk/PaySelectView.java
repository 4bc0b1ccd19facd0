/*
 * Shows an order summary taken from the orderInfo JSON extra and lets the user choose a payment
 * channel. Either payment button posts the order's event name and a payType to Lua through
 * InkeInterface and finishes without touching the loading screen. The close button and Back both
 * call closeLoadingLayer and finish, and send nothing to Lua.
 */
package com.sybelix.xsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dalsalia.mahjonghn.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PaySelectView extends Activity {


    private Context mContext;

    /**
     * Read from the order's event field and used as callfuncType by both payment buttons.
     */
    private String eventName = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // 全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.pay_select_view);
        // Touches outside the window do not finish the screen, so it closes only through its
        // buttons or Back.
        setFinishOnTouchOutside(false);

        Intent intent = getIntent();
        String orderInfoStr = intent.getStringExtra("orderInfo");

        // Every key is required. If any key is absent, getString throws, the rest of the block is
        // skipped and no button gets a listener, which leaves Back as the only way out.
        try {
            JSONObject orderInfo = new JSONObject(orderInfoStr);
            String title = orderInfo.getString("title");
            String balance = orderInfo.getString("balance");
            String prodName = orderInfo.getString("prodName");
            String prodPrice = orderInfo.getString("prodPrice");
            String account = orderInfo.getString("account");
            eventName = orderInfo.getString("event");


            TextView tvTitle = (TextView)findViewById(R.id.payv_title);
            // Two spaces are put before the title text.
            tvTitle.setText( "  " + title  );

            TextView tvProdName = (TextView)findViewById(R.id.payv_label_name);
            tvProdName.setText( prodName );

            TextView tvProdPrice = (TextView)findViewById(R.id.payv_label_price);
            tvProdPrice.setText( prodPrice );

            TextView tvAccount = (TextView)findViewById(R.id.payv_label_account);
            tvAccount.setText( account );

            TextView tvBalance = (TextView)findViewById(R.id.payv_label_balance);
            tvBalance.setText( balance );


            // 微信支付
            Button btnWx = (Button)findViewById(R.id.payv_btn_wx);
            btnWx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject jAppData=new JSONObject();
                    try {
                        jAppData.put("callfuncType", eventName);
                        // For event BUY, this button sends
                        // {"callfuncType":"BUY","payType":"wexin"}; the other button sends payType
                        // "zhifubao" instead.
                        jAppData.put("payType","wexin");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    InkeInterface.postMsgToLua(jAppData.toString());
                    // Unlike the close button, this does not call closeLoadingLayer, so any
                    // loading screen stays up while Lua continues.
                    PaySelectView.this.finish();
                }
            });

            // 支付宝
            Button btnZfb = (Button)findViewById(R.id.payv_btn_zfb);
            btnZfb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    JSONObject jAppData=new JSONObject();
                    try {
                        jAppData.put("callfuncType", eventName);
                        jAppData.put("payType","zhifubao");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    InkeInterface.postMsgToLua(jAppData.toString());

                    PaySelectView.this.finish();
                }
            });

            // 关闭按钮
            Button btnClose = (Button)findViewById(R.id.payv_sel_close);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing sends nothing to Lua; it only dismisses the loading screen and this
                    // screen.
                    InkeInterface.closeLoadingLayer();
                    PaySelectView.this.finish();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first down event of a key is handled, so holding Back acts once. Other keys and
        // events fall through to the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            Log.i(this.toString(),
                    String.format("dispatchKeyEvent: %s", event.getKeyCode()));

            switch (event.getKeyCode()) {

                case KeyEvent.KEYCODE_BACK:

                    // Back does the same as the close button and consumes the event, so the
                    // default Back handling never runs.
                    InkeInterface.closeLoadingLayer();
                    this.finish();
                    return true;
            }

        }

        return super.dispatchKeyEvent(event);
    }
}
