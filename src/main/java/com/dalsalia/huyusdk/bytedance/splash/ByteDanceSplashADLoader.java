/*
 * Loads feed ads through the ad SDK and hands the first one with a large image to the
 * LoaderCallback, to be shown as a splash. loadSplashAD gets an ad native from ByteDanceADManager
 * using the slot's app id and name, then converts the slot with AdSlotConvert. Each answer from
 * the SDK leads to one call, either loadFinish or loadFailed. The nested wrapper exposes the ad's
 * data through the BaseFeedAD getters. Once render is called, it forwards clicks to both the
 * splash listener and the statistic callback, and shows to the listener only.
 */
package com.dalsalia.huyusdk.bytedance.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.dalsalia.huyusdk.base.ADSlot;
import com.dalsalia.huyusdk.base.feed.BaseFeedAD;
import com.dalsalia.huyusdk.base.splash.ISplashADLoader;
import com.dalsalia.huyusdk.base.splash.IStatisticCallback;
import com.dalsalia.huyusdk.base.splash.SplashADListener;
import com.dalsalia.huyusdk.base.util.LogUtil;
import com.dalsalia.huyusdk.bytedance.ByteDanceADManager;
import com.dalsalia.huyusdk.bytedance.util.AdSlotConvert;

import java.util.List;

/**
 * 用穿山甲信息流（大图）广告实现的开屏广告加载器，由 SplashAD 按图片布局展示
 */
public class ByteDanceSplashADLoader implements ISplashADLoader {

    @Override
    public void loadSplashAD(Activity activity, ADSlot adSlot, final LoaderCallback callback) {
        // A new ad native is created on every load, with the activity as its context.
        TTAdNative adNative = ByteDanceADManager.getTTAdManager(activity, adSlot.getAppId(),
                adSlot.getAppName()).createAdNative(activity);
        // AdSlotConvert copies code id, image size and ad count, so the size of the returned batch
        // follows adSlot.getAdCount().
        adNative.loadFeedAd(AdSlotConvert.convert(adSlot), new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                if (LogUtil.isLogOn()) {
                    LogUtil.e("穿山甲开屏广告 onError " + code + " " + message);
                }
                // Only the SDK's message reaches the callback; the numeric code goes to the log
                // alone.
                callback.loadFailed(message);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                // The first ad with a large image is delivered and the rest of the batch dropped.
                if (ads != null) {
                    for (TTFeedAd ad : ads) {
                        if (ByteDanceFeedADImpl.isValid(ad)) {
                            callback.loadFinish(new ByteDanceFeedADImpl(ad));
                            return;
                        }
                    }
                }
                // Reached when ads is null or empty, or when no ad has a large image; e.g. a batch
                // of three small-image ads ends here.
                callback.loadFailed("穿山甲开屏广告 没有符合的数据");
            }
        });
    }

    /**
     * 穿山甲信息流广告的封装
     */
    static class ByteDanceFeedADImpl extends BaseFeedAD {
        /** 穿山甲的大图模式 */
        private static final int IMAGE_MODE_LARGE_IMG = 3;

        private final TTFeedAd mAd;

        ByteDanceFeedADImpl(TTFeedAd ad) {
            mAd = ad;
        }

        /**
         * Requires image mode 3 and at least one image. This is what lets getImageUrl read index 0
         * with no bounds check.
         */
        static boolean isValid(TTFeedAd ad) {
            return ad.getImageMode() == IMAGE_MODE_LARGE_IMG
                    && ad.getImageList() != null && !ad.getImageList().isEmpty();
        }

        @Override
        public String getTitle() {
            return mAd.getTitle();
        }

        @Override
        public String getDescription() {
            return mAd.getDescription();
        }

        @Override
        public String getSource() {
            return mAd.getSource();
        }

        @Override
        public String getImageUrl() {
            // Only the first image is used, and it relies on isValid having found a non-empty
            // list.
            return mAd.getImageList().get(0).getImageUrl();
        }

        @Override
        public int getInteractionType() {
            return mAd.getInteractionType();
        }

        @Override
        public int getImageMode() {
            return mAd.getImageMode();
        }

        @Override
        public void setActivityForDownloadApp(Activity activity) {
            mAd.setActivityForDownloadApp(activity);
        }

        @Override
        public View getAdView(boolean autoDownload, boolean canOpenUrlOnFail) {
            // Always null: this ad offers no view of its own, only the data from the getters
            // above.
            return null;
        }

        @Override
        public void render(final ViewGroup container, final SplashADListener splashADListener, final IStatisticCallback callback) {
            // The container is passed both as the ad's root and as its click view, so a tap
            // anywhere inside it counts as a click.
            mAd.registerViewForInteraction(container, container, new TTNativeAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, TTNativeAd ad) {
                    // Either receiver may be null, and each is checked on its own.
                    if (splashADListener != null) {
                        splashADListener.onADClicked();
                    }
                    if (callback != null) {
                        callback.onClick(ByteDanceFeedADImpl.this);
                    }
                }

                @Override
                public void onAdShow(TTNativeAd ad) {
                    // Show events go only to the splash listener; the statistic callback hears
                    // clicks alone.
                    if (splashADListener != null) {
                        splashADListener.onADPresent();
                    }
                }
            });
        }

        @Override
        public boolean isValid() {
            // Applies the same rule the loader used to pick this ad.
            return isValid(mAd);
        }

        @Override
        public String toString() {
            // Calls getImageUrl, so it expects a valid ad; getPriority comes from BaseFeedAD.
            return "ByteDanceFeedAD priority " + getPriority() + " title " + getTitle() + " image " + getImageUrl();
        }
    }
}
