/*
 * Wraps one loaded TTRewardVideoAd as an IVideoAD so callers can show it, forward its interaction
 * events and judge its age. The loader builds it and sets the activity, slot, loader callback and
 * listener. showVideoAD then shows the ad and reuses the stored slot, callback and listener to
 * start the next load, whose result comes back through the same callback. Priority, extras, fetch
 * time and expire time are plain state that callers set and read when deciding which cached ad to
 * use.
 */
package com.dalsalia.huyusdk.bytedance.video;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.dalsalia.huyusdk.base.ADSlot;
import com.dalsalia.huyusdk.base.splash.IStatisticCallback;
import com.dalsalia.huyusdk.base.util.LogUtil;
import com.dalsalia.huyusdk.base.video.IVideoAD;
import com.dalsalia.huyusdk.base.video.IVideoADListener;
import com.dalsalia.huyusdk.base.video.IVideoADLoader;

import java.util.Map;

public class ByteDanceVideoADImpl implements IVideoAD {
    Activity activity;
    /**
     * Slot, callback and listener are kept so showVideoAD can start a follow-up load with the same
     * arguments.
     */
    ADSlot adSlot;
    IVideoADLoader.LoaderCallback callback;
    private TTRewardVideoAd mVideoAd;
    IVideoADListener videoADListener;
    private Map<String, Object> mExtras;


    private int mPriority;
    private long mFetchTime;
    private long mExpireTime;


    public ByteDanceVideoADImpl(TTRewardVideoAd mVideoAd) {
        this.mVideoAd = mVideoAd;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setAdSlot(ADSlot adSlot) {
        this.adSlot = adSlot;
    }

    public void setCallback(IVideoADLoader.LoaderCallback callback) {
        this.callback = callback;
    }

    /**
     * This setter only stores the listener for later reloads and does not attach it to the ad; the
     * two-argument overload does that.
     */
    public void setVideoADListener(IVideoADListener videoADListener) {
        this.videoADListener = videoADListener;
    }


    @Override
    public void showVideoAD(Activity activity) {
        // The ad is shown first and a new load starts right away, so another ad is already coming.
        // An exception from starting that load is logged and swallowed, so it never stops the
        // show.
        mVideoAd.showRewardVideoAd(activity);
        try {
            //会预加载一个视频
            new ByteDanceVideoADLoader().loadVideoAD(activity, adSlot, callback, videoADListener);
            LogUtil.e("showVideoAD and then load video ");
        } catch (Exception e) {
            LogUtil.e("showVideoAD catch exception " + e.getMessage());
        }

    }

    @Override
    public void setVideoADListener(final IVideoADListener videoADListener, final IStatisticCallback statisticCallback) {

        // Each SDK event goes to the listener when the listener is non-null. Only the download-bar
        // click is also reported to the statistics callback, with this wrapper as the source.
        mVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                if (videoADListener != null) {
                    videoADListener.onAdShow();
                }
            }

            @Override
            public void onAdVideoBarClick() {
                if (videoADListener != null) {
                    videoADListener.onAdVideoBarClick();
                }
                if (statisticCallback != null) {
                    statisticCallback.onClick(ByteDanceVideoADImpl.this);
                }
            }

            @Override
            public void onAdClose() {
                if (videoADListener != null) {
                    videoADListener.onAdClose();
                }
            }

            @Override
            public void onVideoComplete() {
                if (videoADListener != null) {
                    videoADListener.onVideoComplete();
                }
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                if (videoADListener != null) {
                    videoADListener.onRewardVerify(rewardVerify, rewardAmount, rewardName);
                }
            }
        });
    }

    @Override
    public void setShowDownLoadBar(boolean show) {
        mVideoAd.setShowDownLoadBar(show);
    }

    @Override
    public Map<String, Object> getExtra() {
        return mExtras;
    }

    @Override
    public void setExtra(Map<String, Object> extra) {
        mExtras = extra;
    }

    @Override
    public int getPriority() {
        return mPriority;
    }

    @Override
    public void setPriority(int priority) {
        mPriority = priority;
    }

    @Override
    public void setFetchTime(long ms) {
        mFetchTime = ms;
    }

    @Override
    public void setExpireTime(long ms) {
        mExpireTime = ms;
    }

    @Override
    public boolean isExpired() {
        // Expired once more than mExpireTime ms have passed since mFetchTime. For example, fetched
        // at 10000 with expire 5000: at 15000 the gap equals 5000, so it is not expired; at 15001
        // it is. If the fetch time was never set it stays 0, and the gap is the whole epoch time.
        return System.currentTimeMillis() - mFetchTime > mExpireTime;
    }

    @Override
    public boolean isCached() {
        // Same age test against a fixed 3000 ms: true only once the ad is more than 3000 ms old,
        // whatever the expire time is.
        return System.currentTimeMillis() - mFetchTime > 3000L;
    }
}
