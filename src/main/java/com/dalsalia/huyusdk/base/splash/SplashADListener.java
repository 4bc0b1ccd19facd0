/*
 * Splash display events: shown, clicked, countdown tick with remaining milliseconds, dismissed,
 * and no ad with an ADError.
 */
package com.dalsalia.huyusdk.base.splash;

import com.dalsalia.huyusdk.base.IADListener;
import com.dalsalia.huyusdk.base.util.ADError;

public interface SplashADListener extends IADListener {

    void onADPresent();

    void onADClicked();

    void onADTick(long millisUntilFinished);

    void onADDismissed();

    void onNoAD(ADError error);

}
