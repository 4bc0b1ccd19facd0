/*
 * Full-page placeholder built in code, with a message and a refresh button. Its action comes only
 * from the listener the caller sets.
 */
package com.quavatro.ingkee.sdkplugin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shown instead of the loader when there is no network: a message and a refresh button.
 */
public class InkeNoNetworkView extends LinearLayout {

    private final Button refresh;

    /**
     * The two-argument constructor lets the view be inflated from layout XML; the children are
     * added here, not from a layout file.
     */
    public InkeNoNetworkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        TextView message = new TextView(context);
        message.setText("网络未连接，请检查网络设置");
        addView(message, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        refresh = new Button(context);
        refresh.setText("刷新");
        addView(refresh, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Without a listener, the button does nothing.
     */
    public void setRefreshListener(View.OnClickListener listener) {
        refresh.setOnClickListener(listener);
    }
}
