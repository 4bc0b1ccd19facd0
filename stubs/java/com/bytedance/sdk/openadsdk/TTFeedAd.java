/*
 * Stand-in for the ByteDance ad SDK: a feed ad, a native ad as TTNativeAd has it.
 */
package com.bytedance.sdk.openadsdk;

public class TTFeedAd extends TTNativeAd {
    TTFeedAd(String title, String description, String source, String imageUrl) {
        super(title, description, source, imageUrl);
    }
}
