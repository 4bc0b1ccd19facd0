/*
 * Holds process-wide static values about the host app, the device and the SDK, and joins them into
 * two pipe-separated strings. init fills the app id, key, user id, version code and device id,
 * keeps the application context, installs the database upgrade listener, calls
 * DayPreferenceHelper.delete and registers a lifecycle logger once. Language and country are read
 * from the default locale when the class loads. release removes the lifecycle callbacks only if
 * init registered them.
 */
package com.dalsalia.huyusdk.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.j256.ormlite.support.ConnectionSource;
import com.dalsalia.huyusdk.base.util.LogUtil;
import com.dalsalia.huyusdk.db.DatabaseSQLiteHelper;
import com.dalsalia.huyusdk.db.DatabaseVersionUpdate;
import com.dalsalia.huyusdk.sharedpreference.DayPreferenceHelper;

import java.util.Locale;

/**
 * 安卓里面获取硬件功能信息的工具类
 */

public class AndroidUtils {

    public static String appid;
    public static String appkey;
    public static int appVersionCode;
    public static String language; //手机语言
    public static String area; //手机的地区类型
    public static String imei; //手机设备号
    public static String userId; //三方的用户id
    /**
     * These constants, with systemVersion, are the fields of getADINFO.
     */
    public static final int adSdkId = 1;
    public static final int version = 3;
    public static final int sdkVersion = 3;
    public static final int systemType = 1;
    public static final int systemVersion = Build.VERSION.SDK_INT;
    public static boolean cache;

    //给userId设置属性，会把"|"替换为":"，出错时置为空字符串
    public static void setUserId(String userId){
        try{
            // Pipes become colons because getAPPINFO uses | as its field separator, so "a|b" is
            // stored as "a:b"; a null id throws inside the try and is stored as an empty string.
            AndroidUtils.userId = userId.replaceAll("\\|", ":");
        }catch (Exception e){
            AndroidUtils.userId = "";
        }
    }

    public static void setAppid(String appid) {
        AndroidUtils.appid = appid;
    }

    public static void setAppkey(String appkey) {
        AndroidUtils.appkey = appkey;
    }

    public static void setAppVersionCode(Context context) {
        AndroidUtils.appVersionCode = getAppVersionCode(context);
    }


    /**
     * Returns 0 when the package lookup fails.
     */
    private static int getAppVersionCode(Context context) {
        int versionCode = 0;
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static void setImei(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without READ_PHONE_STATE granted, imei keeps its previous value, which is null if it was
        // never set.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            AndroidUtils.imei = tm.getDeviceId();
        }
    }

    /**
     * 拼接appinfo
     */
    public static String getAPPINFO() {
        // Field order is appid, appkey, appVersionCode, userId, area, language; a String field
        // that is still null appends as "null". For example a, k, 12, u, CN, zh give
        // "a|k|12|u|CN|zh".
        return new StringBuilder().append(appid)
                .append("|")
                .append(appkey)
                .append("|")
                .append(appVersionCode)
                .append("|")
                .append(userId)
                .append("|")
                .append(area)
                .append("|")
                .append(language)
                .toString();
    }

    /**
     * 拼接adinfo
     */
    public static String getADINFO() {
        // With the constants above this is 1|SDK_INT|1|3, so on API 28 it gives "1|28|1|3".
        return new StringBuilder().append(adSdkId)
                .append("|")
                .append(systemVersion)
                .append("|")
                .append(systemType)
                .append("|")
                .append(sdkVersion)
                .toString();
    }


    /**
     * Null until init runs.
     */
    private static Context applicationContext;

    //对外初始化
    public static void init(String appid, String appkey, String userId, Activity context) {

        AndroidUtils.setAppid(appid);
        AndroidUtils.setAppkey(appkey);
        AndroidUtils.setUserId(userId);
        AndroidUtils.setAppVersionCode(context.getApplicationContext());
        AndroidUtils.setImei(context.getApplicationContext());

        // release casts this to Application to unregister the callbacks, which works because an
        // Activity's application context is its Application.
        applicationContext = context.getApplicationContext();
        DatabaseSQLiteHelper.getDatabaseSQLiteHelper().setDatabaseOnUpgradeListener(new DatabaseSQLiteHelper.DatabaseOnUpgradeListener() {
            @Override
            public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
                DatabaseVersionUpdate.upgrade(database,connectionSource,oldVersion,newVersion);
            }
        });
        DayPreferenceHelper.delete();

        // The flag stops repeated init calls from registering the same callbacks a second time.
        if (!register){
            context.getApplication().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
            register = true;
        }
    }

    private static boolean register = false;

    /**
     * Logs every lifecycle step of every activity in the app at error level.
     */
    private static Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            LogUtil.e("onActivityCreated "+activity.getClass().getName());
        }

        @Override
        public void onActivityStarted(Activity activity) {
            LogUtil.e("onActivityStarted "+activity.getClass().getName());
        }

        @Override
        public void onActivityResumed(Activity activity) {
            LogUtil.e("onActivityResumed "+activity.getClass().getName());
        }

        @Override
        public void onActivityPaused(Activity activity) {
            LogUtil.e("onActivityPaused "+activity.getClass().getName());
        }

        @Override
        public void onActivityStopped(Activity activity) {
            LogUtil.e("onActivityStopped "+activity.getClass().getName());
            // An activity whose class name matches this exact string is finished as soon as it
            // stops.
            if ("com.bytedance.sdk.openadsdk.activity.TTRewardVideoActivity".equals(activity.getClass().getName())){
                activity.finish();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            LogUtil.e("onActivityDestroyed "+activity.getClass().getName());
        }
    };

    public static void release(){
        // Unregisters only when init registered; the flag is then reset so a later init registers
        // again.
        if (register) {
            ((Application) applicationContext).unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
        }
        register = false;
    }

    static {
        // Read once at class load, so later locale changes are not picked up.
        language = Locale.getDefault().getLanguage();
        area = Locale.getDefault().getCountry();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
