/*
 * Loads a splash ad for an activity and slot, answering through LoaderCallback with either the
 * IFeedAD or an error message.
 */
package com.dalsalia.huyusdk.base.splash;

import android.app.Activity;

import com.dalsalia.huyusdk.base.ADSlot;
import com.dalsalia.huyusdk.base.feed.IFeedAD;

public interface ISplashADLoader {

    void loadSplashAD(Activity activity, ADSlot adSlot, LoaderCallback adLoaderCallback);

    interface LoaderCallback {
        void loadFinish(IFeedAD ad);

        void loadFailed(String errorMsg);
    }

}
