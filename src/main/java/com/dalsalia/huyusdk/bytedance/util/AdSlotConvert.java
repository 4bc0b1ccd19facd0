/*
 * Copies every field the SDK request needs from the project's ADSlot into the SDK's own AdSlot,
 * one by one, with no defaults or checks added.
 */
package com.dalsalia.huyusdk.bytedance.util;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.dalsalia.huyusdk.base.ADSlot;

/**
 * 把项目的 ADSlot 转成穿山甲的 AdSlot
 */
public class AdSlotConvert {

    /**
     * Builds a new SDK slot on every call, so a later change to the ADSlot does not reach a slot
     * already built.
     */
    public static AdSlot convert(ADSlot adSlot) {
        return new AdSlot.Builder()
                .setCodeId(adSlot.getCodeId())
                .setImageAcceptedSize(adSlot.getImgAcceptedWidth(), adSlot.getImgAcceptedHeight())
                .setSupportDeepLink(adSlot.isSupportDeepLink())
                .setAdCount(adSlot.getAdCount())
                .setRewardName(adSlot.getRewardName())
                .setRewardAmount(adSlot.getRewardAmount())
                .setUserID(adSlot.getUserID())
                .setMediaExtra(adSlot.getMediaExtra())
                .setOrientation(adSlot.getOrientation())
                .build();
    }
}
