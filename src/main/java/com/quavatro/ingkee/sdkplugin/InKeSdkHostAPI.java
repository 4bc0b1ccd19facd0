/*
 * Static entry points for the host app, each one delegating to the InkeSdkController singleton.
 * register stores the host callback and config. start and push both go through the same controller
 * start call and differ only in the push message they pass. dealLogin, dealPay and setGold forward
 * results into the plugin side. Calls with a null context, or an empty or null order id, are
 * dropped without any log.
 */
package com.quavatro.ingkee.sdkplugin;

import android.content.Context;
import android.text.TextUtils;

import com.quavatro.ingkee.sdkplugin.entity.InkeHostConfig;
import com.quavatro.ingkee.sdkplugin.entity.InkeUserInfo;

public class InKeSdkHostAPI {
    public static final String VERSION = "1.0.0";

    /**
     * @param callback
     * @param config
     */
    public static void register(IInkeHostCallback callback, InkeHostConfig config) {
        InkeSdkController.getInstance().register(callback, config);
    }

    /**
     * 启动sdk
     *
     * @param appActivity
     * @param userInfo
     */
    public static void start(Context appActivity, InkeUserInfo userInfo) {
        if (appActivity != null) {
            // An empty push message means the controller's dealPush later finds nothing to deliver
            // and returns early.
            InkeSdkController.getInstance().start(appActivity, userInfo, "");
        }
    }

    /**
     * 处理登陆结果
     *
     * @param userInfo 用户信息
     */
    public static void dealLogin(InkeUserInfo userInfo) {
        InkeSdkController.getInstance().dealLogin(userInfo);
    }

    /**
     * 支付完成
     * 处理支付结果
     *
     * @param orderid
     */
    public static void dealPay(String orderid, boolean success) {
        if (!TextUtils.isEmpty(orderid)) {
            InkeSdkController.getInstance().dealPay(orderid, success);
        }
    }


    /**
     * push启动
     *
     * @param appActivity
     * @param userInfo
     * @param push
     */
    public static void push(Context appActivity, InkeUserInfo userInfo, String push) {
        if (appActivity != null) {
            InkeSdkController.getInstance().start(appActivity, userInfo, push);
        }
    }

    /**
     * 设置钻石数量
     */
    public static void setGold(int goldNum) {
        InkeSdkController.getInstance().setXlGold(goldNum);
    }


}
