package com.quavatro.ingkee.sdkplugin;

import android.content.Context;

/**
 * sdk调用宿主回调
 */
public interface IInkeHostCallback {
    /**
     * sdk主动触发登录
     *
     * @param context
     */
    void loginTrigger(Context context);

    /**
     * sdk主动触发支付,
     *
     * @param payinfo
     */
    void payTrigger(Context context, String payinfo);

    /**
     * sdk主动触发退出
     */
    void exitTrigger();

}
