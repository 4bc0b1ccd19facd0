/*
 * Stand-in for the message view holder of the Qiyu customer-service SDK, written from its two
 * subclasses in this project. The message list binds a message through a(Context, ViewGroup,
 * IMMessage): the holder's view is inflated from d() and its views found by e() once, then r()
 * binds the message. A tapped action's values are logged under the tag "ysf.action".
 */
package com.qiyukf.unicorn.ui.b.a;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qiyukf.nimlib.sdk.msg.model.IMMessage;

public abstract class e {
    protected Context a_3;
    protected IMMessage e_4;
    private View view;

    protected abstract int d();

    protected abstract void e();

    protected abstract void r();

    public View a(Context context, ViewGroup parent, IMMessage message) {
        a_3 = context;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(d(), parent, false);
            e();
        }
        e_4 = message;
        r();
        return view;
    }

    protected View b(int id) {
        return view.findViewById(id);
    }

    protected void a(String a, String b, String c) {
        Log.i("ysf.action", a + "|" + b + "|" + c);
    }
}
