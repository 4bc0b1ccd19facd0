/*
 * Requests one reward video from the SDK for a slot and hands the result to the loader callback as
 * a ByteDanceVideoADImpl. The SDK calls onRewardVideoAdLoad and then onRewardVideoCached. The
 * static ADSlot.cache flag picks which of the two delivers the wrapper, so a successful load
 * reaches loadFinish once. The load step keeps the ad in a field of the anonymous listener because
 * the cached step needs it. A download listener shows a single toast when an app download starts.
 */
package com.dalsalia.huyusdk.bytedance.video;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.dalsalia.huyusdk.base.ADSlot;
import com.dalsalia.huyusdk.base.util.LogUtil;
import com.dalsalia.huyusdk.base.video.IVideoADListener;
import com.dalsalia.huyusdk.base.video.IVideoADLoader;
import com.dalsalia.huyusdk.bytedance.ByteDanceADManager;
import com.dalsalia.huyusdk.bytedance.util.AdSlotConvert;

public class ByteDanceVideoADLoader implements IVideoADLoader {


    @Override
    public void loadVideoAD(final Activity activity,  final ADSlot adSlot, final LoaderCallback callback, final IVideoADListener videoADListener) {


        String appId = adSlot.getAppId();
        String appName = adSlot.getAppName();

        // The manager is obtained with the slot's app id and name, then asked for a native loader
        // bound to this activity.
        TTAdNative adNative = ByteDanceADManager.getTTAdManager(
                activity, appId, appName).createAdNative(activity);

        // Toasts use the application context taken here, so they do not depend on the activity.
        final Context applicationContext = activity.getApplicationContext();
        adNative.loadRewardVideoAd(AdSlotConvert.convert(adSlot), new TTAdNative.RewardVideoAdListener() {


            // Set by the load callback and read by the cached callback. If the cached event
            // arrives without a prior load, this stays null and nothing is delivered.
            private TTRewardVideoAd mTTRewardVideoAd;

            /**
             * 视频广告加载回调
             */
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                if (LogUtil.isLogOn()) {
                    LogUtil.d(this, "byteDanceVideoAD " + "onRewardVideoAdLoad ");
                }

                mTTRewardVideoAd = ttRewardVideoAd;
                if (videoADListener != null) {
                    videoADListener.onADLoaded();
                }

                //如果不需要缓存广告，一旦广告加载完成，立即回调视频广告
                if (!ADSlot.cache
                        && callback != null
                        && ttRewardVideoAd != null  ) {
                    // This setup must match the cached branch, because activity, slot, callback
                    // and listener are what showVideoAD reuses to load the next ad.
                    ByteDanceVideoADImpl videoAD = new ByteDanceVideoADImpl(mTTRewardVideoAd);
                    videoAD.setActivity(activity);
                    videoAD.setAdSlot(adSlot);
                    videoAD.setCallback(callback);
                    videoAD.setVideoADListener(videoADListener);
                    callback.loadFinish(videoAD);
                }

                //一般就是那种 点击下载啊 安装啊之类的过程使用回调
                ttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {

                    // Per-ad flag, so the start-of-download toast appears once on the first
                    // progress event rather than on every one.
                    private  boolean show = false;

                    @Override
                    public void onIdle() {
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        if (!show) {
                            show=true;
                            Toast.makeText(applicationContext, "开始下载应用", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                    }
                });
            }

            /**
             * 视频缓存 回调
             */
            @Override
            public void onRewardVideoCached() {
                if (LogUtil.isLogOn()) {
                    LogUtil.d(ByteDanceVideoADLoader.this, "byteDanceVideoAD " + "onRewardVideoCached");
                }

                //如果需要缓存广告，广告在缓存后才能展示，因此在这里回调视频广告
                if (ADSlot.cache) {
                    // Delivery needs both a callback and the ad stored by the load callback. The
                    // listener hears onADCached before loadFinish runs.
                    if (callback != null && mTTRewardVideoAd != null) {
                        if (videoADListener != null) {
                            videoADListener.onADCached();
                        }
                        ByteDanceVideoADImpl videoAD = new ByteDanceVideoADImpl(mTTRewardVideoAd);
                        videoAD.setActivity(activity);
                        videoAD.setAdSlot(adSlot);
                        videoAD.setCallback(callback);
                        videoAD.setVideoADListener(videoADListener);
                        callback.loadFinish(videoAD);
                    }
                } else if (videoADListener != null) {
                    videoADListener.onADCached();
                }

            }

            @Override
            public void onError(int code, String message) {
                if (LogUtil.isLogOn()) {
                    LogUtil.d(ByteDanceVideoADLoader.this, "byteDanceVideoAD " + "load onError " + code + " " + message);
                }
                if (callback != null) {
                    // Only the message reaches the callback; the error code appears only in the
                    // log.
                    callback.loadFailed(message);
                }
            }


        });
    }

}
