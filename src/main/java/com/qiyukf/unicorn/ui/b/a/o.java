/*
 * Renders a message row with a status label, a grey 14 sp description, and one button for each
 * action in the attachment's e() list. d supplies the layout, e caches the label and the action
 * container, and r fills them. r empties the container first, so a reused row never keeps buttons
 * from an earlier fill.
 */
package com.qiyukf.unicorn.ui.b.a;

import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.unicorn.R;

public class o extends e {
    private TextView l;
    private LinearLayout m;

    @Override
    protected final int d() {
        return R.layout.ysf_message_item_order_status;
    }

    @Override
    protected final void e() {
        l = (TextView) b(R.id.ysf_tv_order_status_label);
        m = (LinearLayout) b(R.id.ysf_order_status_action_container);
    }

    @Override
    protected final void r() {
        final com.qiyukf.unicorn.e.a.a.a.l attachment = (com.qiyukf.unicorn.e.a.a.a.l) e_4.getAttachment();
        l.setText(attachment.c());

        // Without this reset, every call of r would append another description and another set of
        // buttons to the container.
        m.removeAllViews();
        TextView tv = (TextView) LayoutInflater.from(a_3).inflate(R.layout.ysf_message_item_bot_text, m, false);
        tv.setTextSize(14);
        tv.setTextColor(ContextCompat.getColor(a_3, R.color.ysf_grey_666666));
        tv.setText(attachment.d());
        m.addView(tv);
        for (final com.qiyukf.unicorn.e.a.a.a.l.a action : attachment.e()) {
            tv = (TextView) LayoutInflater.from(a_3).inflate(R.layout.ysf_message_item_bot_button, m, false);
            tv.setText(action.c());
            // Each listener captures its own action, so a click passes that action's a(), b() and
            // c() values to this class's a method.
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    o.this.a(action.a(), action.b(), action.c());
                }
            });
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv.getLayoutParams();
            // The value from com.qiyukf.basesdk.c.d.d.a(10.0F) becomes each button's top margin,
            // spacing it below the previous child.
            params.topMargin = com.qiyukf.basesdk.c.d.d.a(10.0F);
            m.addView(tv, params);
        }
    }
}
