/*
 * Wraps the caller's video listener for one mid and forwards every callback unchanged. On onAdShow
 * it also increments the mid's show count in DayPreferenceHelper and saves the show time, and on
 * onAdVideoBarClick it increments the mid's click count.
 */
package com.dalsalia.huyusdk;

import com.dalsalia.huyusdk.base.util.ADError;
import com.dalsalia.huyusdk.base.video.IVideoADListener;
import com.dalsalia.huyusdk.sharedpreference.DayPreferenceHelper;

public class VideoADListenerProxy implements IVideoADListener {

    private IVideoADListener videoADListener;
    private String mid;

    public VideoADListenerProxy(IVideoADListener videoADListener, String mid) {
        this.videoADListener = videoADListener;
        this.mid = mid;
    }

    @Override
    public void onAdShow() {
        // The caller is notified before the counters are updated, so an exception thrown by the
        // caller's listener skips the update.
        videoADListener.onAdShow();
        DayPreferenceHelper.setShowCount(mid);
        DayPreferenceHelper.setLastShowTime(mid, System.currentTimeMillis());
    }

    @Override
    public void onAdVideoBarClick() {
        videoADListener.onAdVideoBarClick();
        DayPreferenceHelper.setClickCount(mid);
    }

    @Override
    public void onAdClose() {
        videoADListener.onAdClose();
    }

    @Override
    public void onVideoComplete() {
        videoADListener.onVideoComplete();
    }

    @Override
    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
        videoADListener.onRewardVerify(rewardVerify, rewardAmount, rewardName);
    }

    @Override
    public void onNoAD(ADError adError) {
        videoADListener.onNoAD(adError);
    }

    @Override
    public void onADCached() {
        videoADListener.onADCached();
    }

    @Override
    public void onADLoaded() {
        videoADListener.onADLoaded();
    }
}
