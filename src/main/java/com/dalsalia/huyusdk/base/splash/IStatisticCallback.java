/*
 * Empty click hooks for feed and video ads; subclasses override only those they need.
 */
package com.dalsalia.huyusdk.base.splash;

import com.dalsalia.huyusdk.base.feed.IFeedAD;
import com.dalsalia.huyusdk.base.video.IVideoAD;

public abstract class IStatisticCallback {
    public void onClick(IFeedAD iFeedAD) {

    }

    public void onClick(IVideoAD iVideoAD) {

    }
}
