/*
 * Renders a refund message row with a label, a state text and state icon, and one grey 14 sp line
 * for each string in the attachment's e() list. r empties the line container before filling it, so
 * a reused row shows only the current attachment's lines.
 */
package com.qiyukf.unicorn.ui.b.a;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.unicorn.R;

public class p extends e {
    private TextView l;
    private ImageView m;
    private TextView n;
    private LinearLayout o;

    @Override
    protected final int d() {
        return R.layout.ysf_message_item_refund;
    }

    @Override
    protected final void e() {
        l = (TextView) b(R.id.ysf_tv_refund_label);
        m = (ImageView) b(R.id.ysf_iv_refund_state_icon);
        n = (TextView) b(R.id.ysf_tv_refund_state);
        o = (LinearLayout) b(R.id.ysf_ll_refund_item_container);
    }

    @Override
    protected final void r() {
        com.qiyukf.unicorn.e.a.a.a.m attachment = (com.qiyukf.unicorn.e.a.a.a.m) e_4.getAttachment();

        l.setText(attachment.c());

        n.setText(attachment.d().b());
        // The icon is selected only when the state's a() value equals "success". TextUtils.equals
        // returns false for null here, so a missing state leaves the icon unselected.
        m.setSelected(TextUtils.equals(attachment.d().a(), "success"));

        o.removeAllViews();
        for (String value : attachment.e()) {
            TextView tv = (TextView) LayoutInflater.from(a_3).inflate(R.layout.ysf_message_item_bot_text, o, false);
            tv.setTextSize(14);
            tv.setTextColor(ContextCompat.getColor(a_3, R.color.ysf_grey_666666));
            tv.setText(value);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv.getLayoutParams();
            // Every line gets the same top margin, the first one included, so the list starts with
            // a gap below whatever precedes the container.
            params.topMargin = com.qiyukf.basesdk.c.d.d.a(10.0F);
            o.addView(tv, params);
        }
    }
}
