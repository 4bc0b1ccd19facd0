/*
 * Stand-in for the ByteDance ad SDK: loads ads for the app id of its manager and the code id of
 * the slot. An empty id gives an error and no ad; otherwise it answers with ads made from the slot,
 * their images at the stand-in server. Results come on the main looper.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class TTAdNative {
    static final String IMAGE_URL = "http://a.ads.example/img/ad.png";
    /** The error code for a request the stand-in cannot fill. */
    static final int NO_AD = 20001;

    private final Context context;
    private final String appId;
    private final Handler handler = new Handler(Looper.getMainLooper());

    TTAdNative(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    /** The reason no ad can be given, or null when the ids are there. */
    private String missingId(AdSlot slot) {
        if (TextUtils.isEmpty(appId == null ? null : appId.trim())) return "no app id";
        if (TextUtils.isEmpty(slot.getCodeId() == null ? null : slot.getCodeId().trim())) return "no code id";
        return null;
    }

    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The ad is built here from the slot with no network request, while the SDK
                // fetches its ads from its ad server.
                String missing = missingId(slot);
                if (missing != null) {
                    listener.onError(NO_AD, missing);
                    return;
                }
                listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot));
                listener.onRewardVideoCached();
            }
        });
    }

    public void loadFeedAd(final AdSlot slot, final FeedAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String missing = missingId(slot);
                if (missing != null) {
                    listener.onError(NO_AD, missing);
                    return;
                }
                List<TTFeedAd> ads = new ArrayList<>();
                for (int i = 1; i <= Math.max(slot.getAdCount(), 1); i++) {
                    ads.add(new TTFeedAd("feed " + slot.getCodeId() + " #" + i, "app " + appId, "stand-in", IMAGE_URL));
                }
                listener.onFeedAdLoad(ads);
            }
        });
    }

    /** The stand-in answers at once, within any timeout. */
    public void loadSplashAd(final AdSlot slot, final SplashAdListener listener, int timeout) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String missing = missingId(slot);
                if (missing != null) {
                    listener.onError(NO_AD, missing);
                    return;
                }
                listener.onSplashAdLoad(new TTSplashAd(context, IMAGE_URL));
            }
        });
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    /**
     * This listener has no onTimeout, which the SDK calls when a splash ad does not arrive within
     * the timeout.
     */
    public interface SplashAdListener {
        void onError(int code, String message);

        void onSplashAdLoad(TTSplashAd ad);
    }
}
