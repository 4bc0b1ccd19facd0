/*
 * Singleton that joins the host app and the plugin: it stores the host callback, config, user,
 * push message and gold count, and tracks an integer loading status. start(Context, user, push)
 * forwards login and push to the plugin if the status is already 6; otherwise it opens
 * LoadingActivity, which calls init with its Handler. Status changes reach that Handler as message
 * 10001, with progress in arg1. When loading completes, LoadingActivity calls start(Context),
 * which launches the plugin activity, sets status 6 and delivers the stored login and push.
 */
package com.quavatro.ingkee.sdkplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.quavatro.ingkee.sdkplugin.install.PluginInstaller;
import com.quavatro.ingkee.sdkplugin.update.PluginUpdateManager;
import com.quavatro.ingkee.sdkplugin.util.AppInitializer;
import com.quavatro.ingkee.sdkplugin.util.Logger;
import com.quavatro.ingkee.sdkplugin.entity.InkeHostConfig;
import com.quavatro.ingkee.sdkplugin.entity.InkeUserInfo;

import java.lang.ref.WeakReference;

/**
 * sdk入口控制类
 */
public final class InkeSdkController {
    private final static String TAG = InkeSdkController.class.getSimpleName();
    private static InkeSdkController instance = null;
    /**
     * Held weakly so this process-wide singleton does not keep the loading screen's Handler alive;
     * releaseHandler clears it.
     */
    private WeakReference<Handler> uiHandlerRef = null;
    private Context appContext = null;
    /**
     * Starts at -1. 6 is the only value isStarted accepts, and dealLogin, dealPay and dealPush do
     * nothing until the status reaches it.
     */
    private int status = -1;
    private InkeHostConfig hostConfig = null;
    private IInkeHostCallback hostCallback = null;
    private IInkePluginCallback pluginCallback = null;
    private InkeUserInfo userInfo = null;
    /**
     * Pending push text; dealPush delivers it once and then resets it to empty.
     */
    private String pushMessage;
    /**
     * Counts start calls that had to open LoadingActivity; incrementStartCount caps it at 2.
     */
    private int startCount = 0;
    private int xlGold = 0;

    /**
     * The single instance is created when this nested class is first initialized, which happens on
     * the first getInstance call.
     */
    private static class InstanceHolder {
        private static final InkeSdkController INSTANCE = new InkeSdkController();
    }

    /**
     * 获取单例对象
     *
     * @return
     */
    public static InkeSdkController getInstance() {
        if (instance == null) {
            instance = InstanceHolder.INSTANCE;
        }
        return instance;
    }

    /**
     * 初始化
     */
    public void init(Context context, Handler handler) {
        appContext = context;
        if (handler != null) {
            uiHandlerRef = new WeakReference<>(handler);
        }

        AppInitializer.init(context);

        prepareEnvironment();

        // Any status below -1 starts an update check and install, and only -4 first sends a
        // message with arg1 -4. Status 4 instead sends a 10001 message, which LoadingActivity
        // handles by moving to 90 and then to status 5. Other values send nothing here.
        if (status < -1) {
            if (status == -4) {
                sendStatusMessage(10001, -4);
            }
            PluginUpdateManager.getInstance().checkUpdateAndInstall();
        } else if (status == 4) {
            sendStatusMessage(10001, 0);
        }
    }

    /**
     * 准备环境
     */
    public void prepareEnvironment() {
        PluginInstaller.getInstance().checkPluginStatus();
    }

    public int getStatus() {
        return status;
    }

    public boolean isStarted() {
        return status == 6;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Context getAppContext() {
        return appContext;
    }

    public void releaseHandler() {
        if (uiHandlerRef != null) {
            uiHandlerRef.clear();
        }
    }

    Handler getUiHandler() {
        return uiHandlerRef != null ? uiHandlerRef.get() : null;
    }

    /**
     * 发送状态信息
     *
     * @param messageType
     * @param arg
     */
    public void sendStatusMessage(int messageType, int arg) {
        // Drops the message without error if no Handler was given, or if it was collected or
        // cleared. LoadingActivity only acts on type 10001.
        if (uiHandlerRef != null && getUiHandler() != null) {
            Message m = getUiHandler().obtainMessage(messageType);
            m.arg1 = arg;
            getUiHandler().sendMessage(m);
        }
    }

    /**
     * 更新状态
     *
     * @param status
     */
    public void updateStatus(int status) {
        // LoadingActivity reads the new status through getStatus, so the message only needs to
        // trigger a refresh, here with progress 0.
        updateStatusAndNotify(status, 0);
    }

    /**
     * 更新状态
     *
     * @param status
     * @param progress
     */
    public void updateStatusAndNotify(int status, int progress) {
        setStatus(status);
        sendStatusMessage(10001, progress);
    }

    /**
     * 启动sdk
     *
     * @param context
     */
    public void start(Context context) {
        Logger.debug(TAG, "start");
        // startSdk always returns true, so the status becomes 6 here, which lets the dealLogin and
        // dealPush below reach the plugin callback with the user and push stored by the earlier
        // start call.
        boolean bstart = startSdk(context, false);
        if (bstart) {
            setStatus(6);
        }
        dealLogin(userInfo);
        dealPush();
    }

    public void setHostConfig(InkeHostConfig config) {
        hostConfig = config;
    }

    public String getAppGroupId() {
        return hostConfig == null ? "" : hostConfig.appGroupId;
    }

    public String getAppName() {
        return hostConfig == null ? "" : hostConfig.appName;
    }

    public String getVersion() {
        return hostConfig == null ? "" : hostConfig.version;
    }

    public void setHostCallback(IInkeHostCallback h) {
        hostCallback = h;
    }

    public void setUserInfo(InkeUserInfo user) {
        userInfo = user;
    }

    public InkeUserInfo getUserInfo() {
        return userInfo;
    }

    public void setPushMessage(String push) {
        pushMessage = push;
    }

    /**
     * Increments only from 0 or 1: 0 goes to 1, 1 goes to 2, and any later call leaves it at 2.
     */
    public void incrementStartCount() {
        if (startCount <= 1) {
            startCount++;
            Logger.debug(TAG, "setStartCount:" + startCount);
        }
    }

    public void register(IInkeHostCallback callback, InkeHostConfig config) {
        try {
            // A failed native library load is only logged, so registration still goes ahead.
            System.loadLibrary("inke_bootstrap");
        } catch (Exception | UnsatisfiedLinkError e) {
            Logger.debug(TAG, e.getMessage());
        }

        // The callback and config are stored together only when both are valid; an invalid call
        // leaves any earlier registration in place.
        if (callback != null && isConfigValid(config)) {
            setHostCallback(callback);
            setHostConfig(config);
        }
    }

    /**
     * 设置插件里面的回调
     *
     * @param callback
     */
    public void setPluginCallback(IInkePluginCallback callback) {
        // A null callback is ignored and keeps the one set earlier.
        if (callback != null) {
            pluginCallback = callback;
        }
    }

    /**
     * @param appActivity
     * @param userInfo
     */
    public void start(Context appActivity, InkeUserInfo userInfo, String pushMessage) {
        //参数检查
        if (!isUserInfoValid(userInfo)) {
            Logger.error(TAG, "start userInfo is not valid");
            return;
        }

        // User and push are stored before branching. The started path delivers them at once; the
        // other path keeps them for start(Context) after loading finishes.
        setUserInfo(userInfo);
        setPushMessage(pushMessage);
        if (isStarted()) {
            dealLogin(userInfo);
            dealPush();
            // Relaunches the plugin activity, and because update is true it also asks the
            // installer for a scheduled update check.
            startSdkUpdate(appActivity);
        } else {
            incrementStartCount();
            // FLAG_ACTIVITY_NEW_TASK lets this activity start from a non-Activity context such as
            // the application context.
            Intent intent = new Intent(appActivity, LoadingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appActivity.startActivity(intent);
        }
    }

    /**
     * 处理登陆结果
     *
     * @param user
     */
    public void dealLogin(InkeUserInfo user) {
        // Checks run in this order: not started, invalid user, missing plugin callback. Each
        // failure only logs and returns, so a login passed in before status 6 is not queued by
        // this method.
        if (!isStarted()) {
            Logger.debug(TAG, "dealLogin err app not start");
            return;
        }

        //参数检查
        if (!isUserInfoValid(user)) {
            Logger.error(TAG, "dealLogin userInfo is not valid");
            return;
        }

        //回调检查
        if (pluginCallback == null) {
            Logger.error(TAG, "dealLogin PluginCallback is null");
            return;
        }

        Logger.debug(TAG, "dealLogin:" + user);
        pluginCallback.dealLogin(user);
    }

    /**
     * 返回登陆信息
     */
    public void resultLogin(Context context) {
        //回调检查
        if (hostCallback == null) {
            Logger.error(TAG, "resultLogin HostCallback is null");
            return;
        }

        Logger.debug(TAG, "resultLogin");
        hostCallback.loginTrigger(context);
    }

    /**
     * 返回退出信息
     */
    public void exit() {
        //回调检查
        if (hostCallback == null) {
            Logger.error(TAG, "exit HostCallback is null");
            return;
        }

        Logger.debug(TAG, "exit");
        hostCallback.exitTrigger();
    }


    /**
     * 返回钻数量
     */
    public int getXlGold() {
        return xlGold;
    }

    /**
     * 设置返回钻数量
     */
    public void setXlGold(int xlGold) {
        // The value is stored even when no plugin callback exists, so getXlGold still returns it.
        this.xlGold = xlGold;
        //回调检查
        if (pluginCallback == null) {
            Logger.error(TAG, "setXlGlod mPluginCallback is null");
            return;
        }

        Logger.debug(TAG, "setXlGlod:" + xlGold);
        pluginCallback.setXlGlod(xlGold);
    }

    /**
     * 处理支付结果
     *
     * @param payinfo
     * @param success 是否支付成功
     */
    public void dealPay(String payinfo, boolean success) {
        if (!isStarted()) {
            Logger.debug(TAG, "dealPay err app not start");
            return;
        }

        //回调检查
        if (pluginCallback == null) {
            Logger.error(TAG, "dealPay PluginCallback is null");
            return;
        }

        Logger.debug(TAG, "dealPay");
        pluginCallback.dealPay(payinfo, success);
    }

    /**
     * 返回支付信息
     *
     * @param payinfo
     */
    public void resultPay(Context from, String payinfo) {
        //回调检查
        if (hostCallback == null) {
            Logger.error(TAG, "resultPay HostCallback is null");
            return;
        }

        Logger.debug(TAG, "resultPay");
        hostCallback.payTrigger(from, payinfo);
    }

    /**
     * 启动推送
     */
    public void dealPush() {
        if (!isStarted()) {
            Logger.debug(TAG, "dealPush err app not start");
            return;
        }

        //参数检查
        if (TextUtils.isEmpty(pushMessage)) {
            Logger.error(TAG, "dealPush push is empty");
            return;
        }

        //回调检查
        if (pluginCallback == null) {
            Logger.error(TAG, "dealPush PluginCallback is null");
            return;
        }

        Logger.debug(TAG, "dealPush:" + pushMessage);
        pluginCallback.dealPush(pushMessage);
        // Clearing the push after delivery stops a later start in the started state from
        // delivering the same push again.
        setPushMessage("");
    }

    private boolean startSdkUpdate(Context context) {
        return startSdk(context, true);
    }

    /**
     * Targets the plugin's main activity by explicit package and class name.
     */
    private boolean startSdk(Context context, boolean update) {
        Logger.debug(TAG, "startSdk(Context context, boolean isUpdate)");
        Intent intent = new Intent();
        intent.setClassName("com.quavatro.ingkee.sdk", "com.quavatro.ingkee.sdk.InkeMainActivity");
        // A non-Activity context cannot start an activity without a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);

        if (update) {
            PluginInstaller.getInstance().runScheduledUpdateCheck();
        }

        // Always returns true; the result does not report whether the activity actually started.
        return true;
    }

    private boolean isUserInfoValid(InkeUserInfo user) {
        // A user is valid only when it is non-null and both openid and token are non-empty.
        return user != null && !TextUtils.isEmpty(user.openid) && !TextUtils.isEmpty(user.token);
    }

    private boolean isConfigValid(InkeHostConfig hostConfig) {
        // A config is valid only when it is non-null and appGroupId, appName and version are all
        // non-empty.
        return hostConfig != null && !TextUtils.isEmpty(hostConfig.appGroupId)
                && !TextUtils.isEmpty(hostConfig.appName) && !TextUtils.isEmpty(hostConfig.version);
    }

}
