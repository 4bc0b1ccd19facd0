/*
 * Wraps a SplashADListener for one mid and forwards every callback. It also records daily counters
 * through DayPreferenceHelper: a present updates the show count and last show time, and a click
 * updates the click count.
 */
package com.dalsalia.huyusdk;

import com.dalsalia.huyusdk.base.splash.SplashADListener;
import com.dalsalia.huyusdk.base.util.ADError;
import com.dalsalia.huyusdk.sharedpreference.DayPreferenceHelper;

public class SplashADListenerProxy implements SplashADListener {
    private SplashADListener splashADListener;
    private String mid;
    private boolean showed = false;

    public SplashADListenerProxy(SplashADListener splashADListener, String mid) {
        this.splashADListener = splashADListener;
        this.mid = mid;
    }

    @Override
    public void onADDismissed() {
        splashADListener.onADDismissed();
    }

    @Override
    public void onNoAD(ADError adError) {
        splashADListener.onNoAD(adError);
    }

    @Override
    public void onADPresent() {
        // Only the first onADPresent is forwarded and counted, so repeated present calls do not
        // inflate the show count.
        if (!showed) {
            showed = true;
            splashADListener.onADPresent();
            DayPreferenceHelper.setShowCount(mid);
            DayPreferenceHelper.setLastShowTime(mid, System.currentTimeMillis());
        }
    }

    @Override
    public void onADClicked() {
        splashADListener.onADClicked();
        // Every click is counted, since there is no once-only guard here.
        DayPreferenceHelper.setClickCount(mid);
    }

    @Override
    public void onADTick(long l) {
        splashADListener.onADTick(l);
    }
}
