/*
 * Loads one self-drawn splash ad through the ad SDK and passes it to the LoaderCallback wrapped as
 * a BaseFeedAD, the same interface the image-based loader returns. loadSplashAD gets an ad native
 * from ByteDanceADManager, converts the slot with AdSlotConvert and waits up to TIMEOUT for the
 * SDK to answer. An error or a null ad becomes loadFailed. The wrapper returns mostly empty data
 * and hands out the SDK's own splash view through getAdView. In render it maps the SDK's click,
 * show, skip and time-over events onto the splash listener and the statistic callback.
 */
package com.dalsalia.huyusdk.bytedance.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.dalsalia.huyusdk.base.ADSlot;
import com.dalsalia.huyusdk.base.feed.BaseFeedAD;
import com.dalsalia.huyusdk.base.splash.ISplashADLoader;
import com.dalsalia.huyusdk.base.splash.IStatisticCallback;
import com.dalsalia.huyusdk.base.splash.SplashADListener;
import com.dalsalia.huyusdk.base.util.LogUtil;
import com.dalsalia.huyusdk.bytedance.ByteDanceADManager;
import com.dalsalia.huyusdk.bytedance.util.AdSlotConvert;

/**
 * 穿山甲的开屏广告加载器：广告自己绘制，SplashAD 凭标题 "realSplash" 直接添加它的视图
 */
public class RealSplashADLoader implements ISplashADLoader {

    /** 开屏广告请求超时 毫秒 */
    private static final int TIMEOUT = 3000;

    @Override
    public void loadSplashAD(Activity activity, ADSlot adSlot, final LoaderCallback callback) {
        // A new ad native is created on every load, with the activity as its context.
        TTAdNative adNative = ByteDanceADManager.getTTAdManager(activity, adSlot.getAppId(),
                adSlot.getAppName()).createAdNative(activity);
        adNative.loadSplashAd(AdSlotConvert.convert(adSlot), new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                if (LogUtil.isLogOn()) {
                    LogUtil.e("穿山甲真实开屏广告 onError " + code + " " + message);
                }
                // Only the message reaches the callback; the numeric code is logged only when
                // logging is on.
                callback.loadFailed(message);
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                // A null ad is turned into a failure rather than wrapped, so RealSplashAD never
                // holds null.
                if (ad == null) {
                    callback.loadFailed("穿山甲真实开屏广告 没有数据");
                    return;
                }
                callback.loadFinish(new RealSplashAD(ad));
            }
        }, TIMEOUT);
    }

    /**
     * 穿山甲开屏广告的封装，视图由广告自己绘制
     */
    static class RealSplashAD extends BaseFeedAD {
        private final TTSplashAd mAd;

        RealSplashAD(TTSplashAd ad) {
            mAd = ad;
        }

        @Override
        public String getTitle() {
            return "realSplash";
        }

        @Override
        public String getDescription() {
            return "";
        }

        @Override
        public String getSource() {
            return "";
        }

        /**
         * There is no image, so this is null, and interaction type and image mode are both 0,
         * because the SDK draws the ad itself.
         */
        @Override
        public String getImageUrl() {
            return null;
        }

        @Override
        public int getInteractionType() {
            return 0;
        }

        @Override
        public int getImageMode() {
            return 0;
        }

        /**
         * Left empty: this ad takes no activity for downloads.
         */
        @Override
        public void setActivityForDownloadApp(Activity activity) {

        }

        @Override
        public View getAdView(boolean isAudio, boolean isFull) {
            // Both flags are ignored, and the view comes straight from the SDK.
            return mAd.getSplashView();
        }

        @Override
        public void render(ViewGroup container, final SplashADListener splashADListener, final IStatisticCallback callback) {
            // The container is not used here. The caller must add getAdView() to the screen
            // itself, and this call only hooks the events.
            mAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    if (splashADListener != null) {
                        splashADListener.onADClicked();
                    }
                    // Clicks reach both receivers, while shows reach only the splash listener.
                    if (callback != null) {
                        callback.onClick(RealSplashAD.this);
                    }
                }

                @Override
                public void onAdShow(View view, int type) {
                    if (splashADListener != null) {
                        splashADListener.onADPresent();
                    }
                }

                @Override
                public void onAdSkip() {
                    // Skip and time-over both end in onADDismissed, so the listener cannot tell
                    // the two apart.
                    if (splashADListener != null) {
                        splashADListener.onADDismissed();
                    }
                }

                @Override
                public void onAdTimeOver() {
                    if (splashADListener != null) {
                        splashADListener.onADDismissed();
                    }
                }
            });
        }

        @Override
        public boolean isValid() {
            // Always valid, because there is no image list to check.
            return true;
        }
    }
}
