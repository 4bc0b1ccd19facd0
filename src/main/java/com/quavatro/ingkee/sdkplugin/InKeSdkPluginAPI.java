/*
 * Static entry points for the plugin side, all delegating to the InkeSdkController singleton.
 * register installs the plugin callback that the host-facing calls reach. The getters read the
 * stored host config, user and gold count. resultLogin, resultPay and exit forward requests to the
 * host callback.
 */
package com.quavatro.ingkee.sdkplugin;

import android.content.Context;

import com.quavatro.ingkee.sdkplugin.entity.InkeUserInfo;

public class InKeSdkPluginAPI {

    public static void register(IInkePluginCallback callback) {
        InkeSdkController.getInstance().setPluginCallback(callback);
    }

    /**
     * 获取sdkid
     */
    public static String getAppId() {
        // Returns an empty string until register has stored a config that passes the controller's
        // validity check.
        return InkeSdkController.getInstance().getAppGroupId();
    }

    /**
     * 获取版本号
     */
    public static String getVersion() {
        return InkeSdkController.getInstance().getVersion();
    }


    /**
     * 获取用户信息
     */
    public static InkeUserInfo getUserInfo() {
        return InkeSdkController.getInstance().getUserInfo();
    }

    /**
     * 登陆
     */
    public static void resultLogin(Context context) {
        InkeSdkController.getInstance().resultLogin(context);
    }

    /**
     * 付费
     */
    public static void resultPay(Context context, String payinfo) {
        InkeSdkController.getInstance().resultPay(context, payinfo);
    }

    /**
     * 退出
     */
    public static void exit() {
        InkeSdkController.getInstance().exit();
    }

    public static int getXlGold() {
        return InkeSdkController.getInstance().getXlGold();
    }
}
