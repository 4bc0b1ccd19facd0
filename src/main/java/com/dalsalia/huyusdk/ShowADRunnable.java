/*
 * Fallback step that takes the slot's top-priority entry from AllADCache and hands its request key
 * to the loader's showSplashAd or showVideoAd. The listener's type decides which one is called.
 * When no priority entry exists, or any step throws, the listener gets onNoAD instead. The
 * activity, container and listener are held softly, so each get() may return null; a null listener
 * fails both instanceof tests and receives no callback.
 */
package com.dalsalia.huyusdk;

import android.app.Activity;
import android.view.ViewGroup;

import com.dalsalia.huyusdk.base.ADSlot;
import com.dalsalia.huyusdk.base.IADListener;
import com.dalsalia.huyusdk.base.splash.SplashADListener;
import com.dalsalia.huyusdk.base.util.ADError;
import com.dalsalia.huyusdk.base.util.LogUtil;
import com.dalsalia.huyusdk.base.video.IVideoADListener;
import com.dalsalia.huyusdk.utils.CloudController;

import java.lang.ref.SoftReference;

class ShowADRunnable implements Runnable {

    /**
     * Soft references let these objects be collected before run() executes, and the show calls
     * below then receive null for them.
     */
    private SoftReference<Activity> activity;
    private SoftReference<ViewGroup> container;
    private SoftReference<IADListener> listener;

    private ADSlot adSlot;
    private BaseADLoader adLoader;

    ShowADRunnable(ADSlot adSlot, Activity activity, ViewGroup container, IADListener listener, BaseADLoader adLoader) {
        this.adSlot = adSlot;
        this.activity = new SoftReference<Activity>(activity);
        this.container = new SoftReference<ViewGroup>(container);
        this.listener = new SoftReference<IADListener>(listener);
        this.adLoader = adLoader;
    }

    @Override
    public void run() {
        try {
            String mid = adSlot.getmId();
            IADListener listener = this.listener.get();
            // The cloud value is multiplied by 1000L in long arithmetic and is used here only in
            // the log text.
            long waitTime = CloudController.getCloudController().getWaitTime(mid) * 1000L;
            AllADCache.Priority priority = AllADCache.getInstance().getMaxPriorityObj(adSlot.getmId());
            if (priority == null) {//根本没有广告  返回结果了
                // Marks the loader as showing before reporting no ad, so a load callback that
                // tests the showing flag, as SplashAD's loadFinish does, will not display an ad
                // afterwards.
                adLoader.setShowing(true);
                if (listener instanceof SplashADListener) {
                    ((SplashADListener) listener).onNoAD(new ADError("no priority"));
                } else if (listener instanceof IVideoADListener) {
                    ((IVideoADListener) listener).onNoAD(new ADError("no priority"));
                }
            } else {
                if (listener instanceof SplashADListener) {
                    if (LogUtil.isLogOn()) {
                        LogUtil.d(this, "show splash AD after waittime " + waitTime);//最大等待时间结束  直接显示最大优先级的广告
                    }
                    adLoader.showSplashAd(priority.requestKey, adSlot, activity.get(), container.get(), (SplashADListener) listener);
                } else if (listener instanceof IVideoADListener) {
                    if (LogUtil.isLogOn()) {
                        LogUtil.d(this, "show video AD after waittime" + waitTime);//最大等待时间结束  直接显示最大优先级的广告
                    }
                    adLoader.showVideoAd(priority.requestKey, adSlot, container.get(), (IVideoADListener) listener, activity.get());
                }
            }
        } catch (Exception e) {
            if (LogUtil.isLogOn()) {
                LogUtil.e("加载开屏广告失败" + e.getMessage());
            }
            IADListener listener = this.listener.get();
            if (listener instanceof SplashADListener) {
                ((SplashADListener) listener).onNoAD(new ADError("show failed"));
            } else if (listener instanceof IVideoADListener) {
                ((IVideoADListener) listener).onNoAD(new ADError("show failed"));
            }
        }
    }
}
