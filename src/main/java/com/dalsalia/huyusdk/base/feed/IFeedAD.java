/*
 * Contract for a fetched feed or splash ad, combining IADPriority and IADTime with content
 * getters, a string-keyed extra map and view access. render() draws the ad into a given container
 * and reports through a SplashADListener and an IStatisticCallback, while getAdView returns a View
 * chosen by audio and full-size flags.
 */
package com.dalsalia.huyusdk.base.feed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.dalsalia.huyusdk.base.IADPriority;
import com.dalsalia.huyusdk.base.IADTime;
import com.dalsalia.huyusdk.base.splash.IStatisticCallback;
import com.dalsalia.huyusdk.base.splash.SplashADListener;

import java.util.Map;

public interface IFeedAD extends IADPriority, IADTime {

    String PID_KEY = "pid";
    String SID_KEY = "sk";
    String SOURCE_KEY = "sck";
    String MID_KEY = "mk";
    String P1_KEY = "p1";
    String P2_KEY = "p2";

    void setActivityForDownloadApp(Activity activity);

    int getInteractionType();

    boolean isValid();

    void setExtra(Map<String, Object> extra);

    Map<String, Object> getExtra();

    String getSource();

    String getTitle();

    String getDescription();

    String getImageUrl();

    int getImageMode();

    View getAdView(boolean isAudio, boolean isFull);

    void render(final ViewGroup vAdContent, SplashADListener splashADListener, IStatisticCallback iStatisticCallback);
}
