/*
 * Video ad events: loaded, cached, shown, bar clicked, completed, closed, reward verified with
 * amount and name, or no ad with an ADError.
 */
package com.dalsalia.huyusdk.base.video;

import com.dalsalia.huyusdk.base.IADListener;
import com.dalsalia.huyusdk.base.util.ADError;

public interface IVideoADListener extends IADListener {
    void onVideoComplete();

    void onAdClose();

    void onAdShow();

    void onAdVideoBarClick();

    void onADCached();

    void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

    void onADLoaded();

    void onNoAD(ADError error);
}
