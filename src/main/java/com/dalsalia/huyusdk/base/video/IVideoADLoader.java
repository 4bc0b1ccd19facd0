/*
 * Loads a video ad for a slot, reporting the IVideoAD or an error message to LoaderCallback and
 * taking the ad's IVideoADListener up front.
 */
package com.dalsalia.huyusdk.base.video;

import android.app.Activity;

import com.dalsalia.huyusdk.base.ADSlot;

public interface IVideoADLoader {

    void loadVideoAD(Activity activity, ADSlot adSlot, LoaderCallback adLoaderCallback, IVideoADListener videoADListener);

    interface LoaderCallback {
        void loadFinish(IVideoAD ivideoAd);

        void loadFailed(String errorMsg);
    }

}
