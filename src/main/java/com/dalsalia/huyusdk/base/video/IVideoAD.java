/*
 * A loaded video ad with priority, timing and an extra map; it takes an IVideoADListener plus an
 * IStatisticCallback for events, a download-bar flag, and is shown in a given Activity.
 */
package com.dalsalia.huyusdk.base.video;

import android.app.Activity;

import com.dalsalia.huyusdk.base.IADPriority;
import com.dalsalia.huyusdk.base.IADTime;
import com.dalsalia.huyusdk.base.splash.IStatisticCallback;

import java.util.Map;

public interface IVideoAD extends IADPriority, IADTime {
    void setVideoADListener(IVideoADListener videoAdListener, IStatisticCallback iStatisticCallback);

    void showVideoAD(Activity act);

    void setShowDownLoadBar(boolean isShowDownLoadBar);

    void setExtra(Map<String, Object> extra);

    Map<String, Object> getExtra();
}
