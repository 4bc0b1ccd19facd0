/*
 * Loads splash ads through Tencent's native ad API and hands the caller the first returned record
 * whose pattern type is accepted, wrapped as a TencentFeedADImpl. The slot supplies the app id,
 * the code id and the number of ads to request. Results arrive asynchronously in the listener,
 * which reports success through loadFinish and failures through loadFailed on the caller's
 * callback.
 */
package com.dalsalia.huyusdk.tencent.splash;

import android.app.Activity;

import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;
import com.dalsalia.huyusdk.base.ADSlot;
import com.dalsalia.huyusdk.base.splash.ISplashADLoader;
import com.dalsalia.huyusdk.base.util.LogUtil;
import com.dalsalia.huyusdk.tencent.nativ.TencentFeedADImpl;

import java.util.List;

/**
 * 用腾讯原生广告实现的开屏广告加载器
 */
public class TencentSplashADLoader implements ISplashADLoader {

    @Override
    public void loadSplashAD(Activity activity, ADSlot adSlot, final LoaderCallback callback) {
        if (LogUtil.isLogOn()){
            LogUtil.d(this,callback.toString());
        }
        String appId = adSlot.getAppId();
        String posId = adSlot.getCodeId();
        int count = adSlot.getAdCount();
        // A count of 0 becomes 5; any other value, negative included, goes to loadAD unchanged.
        if (count == 0) count = 5;//广告数量为0时默认请求5条
        NativeAD adManager = new NativeAD(activity, appId, posId, new NativeAD.NativeAdListener() {
            @Override
            public void onADLoaded(List<NativeADDataRef> adList) {
                if (LogUtil.isLogOn()){
                    LogUtil.d(this,"腾讯开屏广告加载成功");
                }
                // A null or empty list returns without calling the callback, so in that case the
                // caller receives neither loadFinish nor loadFailed.
                if (adList == null || adList.size() == 0){
                    return;
                }
                if (LogUtil.isLogOn()){
                    LogUtil.d(this,"加载到了 " + adList.size() + " 条腾讯开屏广告");
                }
                boolean isSuccess = false; //是否加载到了符合要求的广告
                // Only the first acceptable record is delivered and the break drops the rest;
                // pattern types [2, 4, 1] deliver the second record.
                for (NativeADDataRef adDataRef : adList) {
                    if (TencentFeedADImpl.isValid(adDataRef)){
                        if (LogUtil.isLogOn()){
                            LogUtil.d(this,"腾讯开屏广告 isValid");
                        }
                        isSuccess = true;
                        callback.loadFinish(new TencentFeedADImpl(adDataRef));
                        break;
                    }
                }
                // Reached when the list had records but none had pattern type 1 or 4.
                if (!isSuccess){
                    callback.loadFailed("腾讯开屏广告 没有符合的数据");
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                if (LogUtil.isLogOn()){
                    LogUtil.e( "腾讯开屏广告  onNoAD " + adError.getErrorMsg());
                }
                callback.loadFailed(adError.getErrorMsg());
            }

            @Override
            public void onADStatusChanged(NativeADDataRef adDataRef) {

            }

            @Override
            public void onADError(NativeADDataRef adDataRef, AdError error) {
                if (LogUtil.isLogOn()){
                    LogUtil.e("腾讯开屏广告  onADError " + error.toString());
                }
                // A per-record error is reported through the same loadFailed path as a load with
                // no ads.
                callback.loadFailed(error.getErrorMsg());
            }
        });
        // Starts the request; every outcome is handled by the listener above.
        adManager.loadAD(count);
    }
}
