/*
 * Connects a Cocos2d-x Lua game to an ad SDK for one splash ad and one rewarded video ad. Lua
 * calls init with the activity first, may replace the ad ids through registerSplashAD, and
 * registers one-shot result callbacks before calling openSplashAd or openVedioAd. The open calls
 * post a message to mHandler, which runs showSplashAd or showVedioAd. SDK listener events then
 * report string results back to Lua on the GL thread. The splash container mAdLayout and the
 * hasCallStop flag are shared by the listener, the 5000 ms timer and the onStop/onResume hooks, so
 * whichever path runs first takes the splash down.
 */
package com.sybelix.xsdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dalsalia.huyusdk.SplashAD;
import com.dalsalia.huyusdk.VideoAD;
import com.dalsalia.huyusdk.base.ADSlot;
import com.dalsalia.huyusdk.base.splash.SplashADListener;
import com.dalsalia.huyusdk.base.util.ADError;
import com.dalsalia.huyusdk.base.util.LogUtil;
import com.dalsalia.huyusdk.base.video.IVideoADListener;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lib.ResizeLayout;
import org.cocos2dx.lua.AppActivity;

public class SplashADInterface {
    private static final String TAG = "xsdk.splashad";
    /**
     * Set by init. Other methods cast it to AppActivity, so init must run first and must receive
     * an AppActivity.
     */
    private static Activity mActivity = null;
    private static Context myContext=null;
    /**
     * Root view taken from the AppActivity in init. Each splash container is added to it and later
     * removed from it.
     */
    private static ResizeLayout sRootLayout;
    /**
     * Current splash container, or null when no splash is showing. The finish paths set it to
     * null, so later timers and the dismissal handler treat the splash as already finished.
     */
    private static FrameLayout mAdLayout;
    /**
     * Screen size in pixels, read once in init and passed to both ad slots.
     */
    private static int m_width;
    private static int m_height;
    /**
     * Holds the id passed to the most recent openSplashAd or openVedioAd call.
     */
    public static String m_userId="";
    /**
     * Set by onStop. While it is true, onADDismissed ignores the dismissal and leaves the finish
     * to onResume or the timer.
     */
    private static boolean hasCallStop = false;

    //回调函数句柄, -1 until Lua registers one
    private static int _splashAdCallbackFunction=-1;
    /**
     * Lua function handles for the video reward result and the video failure/limit result. Each
     * handle is used once and then reset to -1.
     */
    private static int _vedioAdCallbackFunction=-1;
    private static int _vedioAdLimitedCallbackFunction=-1;

    // 广告参数
    private static String AD_APP_ID     = "YOUR_AD_APP_ID"; // 媒体ID，合作方标识
    private static String AD_APP_KEY    = "YOUR_AD_APP_KEY"; // 签名校验秘钥
    private static String AD_SPLASH_MID = "12"; // 开屏广告位ID
    private static String AD_VEDIO_MID  = "41"; // 视频广告位ID

    /**
     * Caches the activity, root layout and screen size, turns SDK logging off, then requests
     * missing runtime permissions.
     */
    public static void init(Activity activity) {
        mActivity = activity;
        myContext = activity;

        sRootLayout = ((AppActivity) mActivity).getMframeLayout();
        final WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);

        // Size of the default display at init time. It is not refreshed after rotation.
        m_width = wm.getDefaultDisplay().getWidth();
        m_height = wm.getDefaultDisplay().getHeight();

        // Logging stays off until the first showSplashAd turns it on. After that, the video
        // listener also logs.
        LogUtil.setLogOn(false);

        checkAndRequestPermission();
    }


    /**
     * Runtime permissions exist only from API 23, so older devices return at once. The ungranted
     * permissions among the three are collected and requested in a single dialog with request code
     * 1024.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void checkAndRequestPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        List<String> lackedPermission = new ArrayList<String>();
        if (!(mActivity.checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(android.Manifest.permission.READ_PHONE_STATE);
        }

        if (!(mActivity.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!(mActivity.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        }

        // When all three permissions are already granted, no request is made.
        if (lackedPermission.size() != 0) {
            // 请求所缺少的权限
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            mActivity.requestPermissions(requestPermissions, 1024);
        }
    }




    // ---------- 闪屏广告
    public static void registerSplashAD (String appid,String appkey,String splashmid, String vediomid){
        // Overwrites all four ids at once. Any argument passed as null is stored as null.
        AD_APP_ID = appid;
        AD_APP_KEY = appkey;
        AD_SPLASH_MID = splashmid;
        AD_VEDIO_MID = vediomid;
    }


    /**
     * Posts message 1 to mHandler, so showSplashAd runs on the handler's thread rather than on the
     * caller's thread.
     */
    public static void openSplashAd(String userId) {

        Message msg = new Message();
        msg.what = 1;

        m_userId=userId;

        mHandler.sendMessage(msg);
    }
    /**
     * Stores the Lua function handle that receives the splash finish result.
     */
    public static void splashAdFinish(int handler) {
        _splashAdCallbackFunction = handler;
    }
    /**
     * Delivers data to the stored Lua function at most once. The handle is released and reset to
     * -1, so a second finish is dropped and Lua must register again before the next splash.
     */
    private static void onSplashAdFinish(final String data) {
        ((AppActivity) mActivity).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (_splashAdCallbackFunction != -1) {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_splashAdCallbackFunction, data);
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(_splashAdCallbackFunction);
                    _splashAdCallbackFunction = -1;
                }
            }
        });
    }



    // -------------- 视频广告
    public static void openVedioAd(String userId){

        // Message 2 routes to showVedioAd through mHandler, in the same way as the splash.
        Message msg = new Message();
        msg.what = 2;

        m_userId=userId;

        mHandler.sendMessage(msg);

    }

    // 视频广告回调
    public static void vedioAdReward(int handler) {
        // Stores the Lua function handle that receives "1" or "0" from onRewardVerify.
        _vedioAdCallbackFunction = handler;
    }
    /**
     * One-shot in the same way as onSplashAdFinish: it calls the handle, releases it and resets it
     * to -1.
     */
    private static void onVedioAdReward(final String data) {
        ((AppActivity) mActivity).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (_vedioAdCallbackFunction != -1) {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_vedioAdCallbackFunction, data);
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(_vedioAdCallbackFunction);
                    _vedioAdCallbackFunction = -1;
                }
            }
        });
    }

    // 视频广告次数限制回调
    public static void vedioAdLimited(int handler) {
        // Stores the Lua function handle that receives the video failure result.
        _vedioAdLimitedCallbackFunction = handler;
    }
    /**
     * One-shot delivery of the video onNoAD result: "1" when the show limit was hit, "0" for any
     * other failure.
     */
    private static void onVedioAdLimited(final String data) {
        ((AppActivity) mActivity).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (_vedioAdLimitedCallbackFunction != -1) {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_vedioAdLimitedCallbackFunction, data);
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(_vedioAdLimitedCallbackFunction);
                    _vedioAdLimitedCallbackFunction = -1;
                }
            }
        });
    }

    /*声明一个mHandler对象，用来处理消息队列的传递。*/
    private static Handler mHandler = new Handler() {
        // Dispatches on msg.what: 1 shows the splash and 2 shows the video. Any other value is
        // ignored.
        public void handleMessage(Message msg) {
            if(msg.what==1){
                showSplashAd();
            }
            else if(msg.what==2){
                showVedioAd();
            }
        }
    };

    /**
     * 显示闪屏广告
     */
    public static void showSplashAd() {
        Log.i(TAG,"进入闪屏广告");

        // Each show adds a fresh container on top of the root layout. The first of dismiss, no-ad,
        // click and the timer removes it and reports "1" to Lua.
        mAdLayout = new FrameLayout(mActivity);
        sRootLayout.addView(mAdLayout);

        ADSlot.Builder adSlotBuilder = new ADSlot.Builder();

        // The slot uses the splash id, shows the countdown tick and takes its user id from
        // NativeInterface.getOpenUDID.
        adSlotBuilder.setAppId(AD_APP_ID).setAppKey(AD_APP_KEY).setMid(AD_SPLASH_MID).setShowTick(true).setImageAcceptedSize(m_height,m_width).setUserID(NativeInterface.getOpenUDID());

        LogUtil.setLogOn(true);

        SplashAD ad = new SplashAD();
        ad.loadSplashAD(mActivity, mAdLayout, adSlotBuilder.build(), new SplashADListener() {
            @Override
            public void onADDismissed() {
                String message = "onADDismissed ";
                if (LogUtil.isLogOn()) {
                    LogUtil.d("", message);
                }

                // After onStop, the dismissal is ignored. onResume then removes the layout and
                // reports the finish. A splash that has already finished is not finished again.
                if(hasCallStop || mAdLayout == null){
                    Log.i("xianlaisdk", "onADDismissed return");
                    return;
                }

				// Dismissal during the foreground removes the container and reports "1" through
				// the GL thread.
				sRootLayout.removeView(mAdLayout);
				mAdLayout = null;
				((AppActivity) mActivity).runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        onSplashAdFinish("1");
                    }
                });

            }

            @Override
            public void onNoAD(ADError error) {
                String message = "onNoAD ";
                if (error != null) {
                    message += error.getMessage();
                }
                if (LogUtil.isLogOn()) {
                    LogUtil.d("", message);
                }

				// A failed load takes the splash down at once without checking hasCallStop, so the
				// game continues even when no ad was available.
				sRootLayout.removeView(mAdLayout);
                mAdLayout = null;
				((AppActivity) mActivity).runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        onSplashAdFinish("1");
                    }
                });

            }

            @Override
            public void onADPresent() {
                String message = "onADPresent ";
                if (LogUtil.isLogOn()) {
                    LogUtil.d("", message);
                }

                // The timer is armed only while the container is still attached. If the splash
                // ended before the ad appeared, nothing is scheduled.
                if (mAdLayout != null) {

                    // The splash is taken down 5000 ms after the ad appears, unless it has
                    // finished by then.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Dismissal, click, onResume or no-ad already removed the container,
                            // so the timer does nothing.
                            if (mAdLayout == null) {
                                return;
                            }

                            sRootLayout.removeView(mAdLayout);
                            mAdLayout = null;
                            ((AppActivity) mActivity).runOnGLThread(new Runnable() {
                                @Override
                                public void run() {

                                    onSplashAdFinish("1");
                                }
                            });

                            // Clears the stop flag, so a later onResume finds no splash to finish.
                            hasCallStop = false;

                        }

                    }, 5000);

                }


            }

            @Override
            public void onADClicked() {
                String message = "onADClicked ";
                if (LogUtil.isLogOn()) {
                    LogUtil.d("", message);
                }

				// A click ends the splash at once without checking hasCallStop or whether the
				// container is still attached.
				sRootLayout.removeView(mAdLayout);

                mAdLayout = null;

				((AppActivity) mActivity).runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        onSplashAdFinish("1");
                    }
                });
            }

            @Override
            public void onADTick(long tick) {
                // The countdown tick is only logged and does not affect when the splash is
                // removed.
                String message = "onADTick " + tick;
                if (LogUtil.isLogOn()) {
                    LogUtil.d("", message);
                }
            }
        });
    }

    /**
     * 显示视频广告
     */
    public static void showVedioAd(){
        // Builds the video slot and starts loading. Lua hears back only through onRewardVerify and
        // onNoAD; the other listener events only log.
        Log.i("xianlaisdk","进入视频广告");

        // Slot settings: two ads, a reward of 1000 named 金币, orientation 2, deep links allowed,
        // and the media extra string "media_extra".
        ADSlot adSlot = new ADSlot.Builder()
                .setAppId(AD_APP_ID).setAppKey(AD_APP_KEY).setMid(AD_VEDIO_MID)
                .setSupportDeepLink(true)
                .setAdCount(2)
                .setImageAcceptedSize(m_height,m_width)
                .setRewardName("金币") // 奖励的名称
                .setRewardAmount(1000)   // 奖励的数量
                .setUserID(NativeInterface.getOpenUDID())
                .setOrientation(2)
                .setMediaExtra("media_extra").build();

        IVideoADListener videoADListener = new IVideoADListener() {
            @Override
            /**激励视频show的时候调用*/
            public void onAdShow() {
                if (LogUtil.isLogOn()) {
                    String message = "video onAdShow";
                    LogUtil.d("", message);
                }
            }

            @Override
            /**激励视频广告加载*/
            public void onADLoaded() {
                if (LogUtil.isLogOn()) {
                    String message = "video onADLoaded";
                    LogUtil.d("", message);
                }
            }

            @Override
            /**激励视频广告缓存完成*/
            public void onADCached() {
                if (LogUtil.isLogOn()) {
                    String message = "video onADCached";
                    LogUtil.d("", message);
                }
            }

            @Override
            /**广告展示有效点击的时候调用*/
            public void onAdVideoBarClick() {
                if (LogUtil.isLogOn()) {
                    String message = "video onAdVideoBarClick";
                    LogUtil.d("", message);
                }
            }

            @Override
            /**激励视频关闭*/
            public void onAdClose() {
                if (LogUtil.isLogOn()) {
                    String message = "video onAdClose";
                    LogUtil.d("", message);
                }
            }

            @Override
            /**当激励视频播放完成时调用*/
            public void onVideoComplete() {
                if (LogUtil.isLogOn()) {
                    String message = "video onVideoComplete";
                    LogUtil.d("", message);
                }
            }

            @Override
            /**激励视频奖励回调*/
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                if (LogUtil.isLogOn()) {
                    String message = "video onRewardVerify " + rewardVerify + " " + rewardAmount + " " + rewardName;
                    LogUtil.d("", message);
                }

                // Reports "1" to Lua for a verified reward, "0" otherwise.
                String data = rewardVerify ? "1" : "0";
                onVedioAdReward(data);
            }

            @Override
            /**激励视频广告异常回调*/
            public void onNoAD(ADError error) {
                if (LogUtil.isLogOn()) {
                    String message = "video onNoAd " + error.getMessage();

                    LogUtil.d("", message);
                }

                // Only the exact show-limit message maps to "1". Every other error message,
                // including a different wording of the same limit, maps to "0".
                if("超过展示次数".equals(error.getMessage())){
                    onVedioAdLimited("1");
                } else {
                    onVedioAdLimited("0");
                }


            }
        };
        VideoAD videoAD = new VideoAD();
        // Loading and showing are left to VideoAD. This method returns before any listener event
        // fires.
        videoAD.loadVideoAD(mActivity, adSlot, videoADListener);
    }

    /**
     * Called from the activity's stop. It only records the stop; the pending splash is handled in
     * onResume.
     */
    public static void onStop() {
        Log.v(TAG, "onStop-----");
        hasCallStop = true;
    }

    public static void onResume() {
        Log.v(TAG, "onResume-----");
        // Acts only when a splash container is still attached and a stop was seen. It removes the
        // container after 500 ms and reports the finish to Lua, unless the splash has finished by
        // then. Otherwise the stop flag is cleared at once.
        if (mAdLayout != null && hasCallStop) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The splash finished during the 500 ms delay, so only the flag is cleared.
                    if (mAdLayout == null) {
                        hasCallStop = false;
                        return;
                    }

                    sRootLayout.removeView(mAdLayout);
                    mAdLayout = null;
                    ((AppActivity) mActivity).runOnGLThread(new Runnable() {
                        @Override
                        public void run() {

                            onSplashAdFinish("1");
                        }
                    });

                    hasCallStop = false;

                }

            }, 500);
        } else {
            hasCallStop = false;
        }
    }
}
