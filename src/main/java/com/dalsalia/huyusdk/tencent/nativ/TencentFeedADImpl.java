/*
 * Wraps one Tencent native ad record as a BaseFeedAD so the SDK can read its title, description,
 * image and pattern type and render it into a container the caller supplies. Validity depends only
 * on the static pattern-type check, and the splash loader uses that same check to choose which
 * record to wrap. render reports exposure to the record at once and reports every tap on the
 * container, forwarding both to whichever listeners are non-null.
 */
package com.dalsalia.huyusdk.tencent.nativ;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.nativ.NativeADDataRef;
import com.dalsalia.huyusdk.base.feed.BaseFeedAD;
import com.dalsalia.huyusdk.base.splash.IStatisticCallback;
import com.dalsalia.huyusdk.base.splash.SplashADListener;
import com.dalsalia.huyusdk.base.util.LogUtil;

/**
 * 腾讯信息流的广告封装
 */
public class TencentFeedADImpl extends BaseFeedAD {

    private NativeADDataRef mNativeADDataRef;

    public TencentFeedADImpl(NativeADDataRef nativeADDataRef) {
        mNativeADDataRef = nativeADDataRef;
    }



    //只接受图片模式为1或4的广告
    public static boolean isValid(NativeADDataRef adDataRef){
        // Only pattern types 1 and 4 pass; a record of type 2, for example, is skipped by the
        // loader and makes isValid() false.
        return adDataRef.getAdPatternType() == 1 || adDataRef.getAdPatternType() == 4;
    }

    @Override
    public String getTitle() {
        return mNativeADDataRef.getTitle();
    }

    @Override
    public String getDescription() {
        return mNativeADDataRef.getDesc();
    }

    @Override
    public String getSource() {
        return "";
    }

    @Override
    public String getImageUrl() {
        return mNativeADDataRef.getImgUrl();
    }

    @Override
    public int getInteractionType() {
        return 0;
    }

    @Override
    public int getImageMode() {
        // Returns the raw Tencent pattern type, so for a record that passed isValid this is 1 or
        // 4.
        return mNativeADDataRef.getAdPatternType();
    }


    @Override
    public void setActivityForDownloadApp(Activity activity) {

    }

    @Override
    public View getAdView(boolean autoDownload, boolean canOpenUrlOnFail) {
        return null;
    }

    @Override
    public void render(final ViewGroup container, final SplashADListener splashADListener, final IStatisticCallback callback) {
        // Exposure is reported as soon as render runs, with the container as the exposed view and
        // before any listener is told; each further render call calls onExposured again.
        mNativeADDataRef.onExposured(container);
        if (splashADListener != null){
            splashADListener.onADPresent();
            LogUtil.d(null,"展示腾讯开屏广告 " + this);
        }
        // This replaces any click listener already on the container; each tap goes first to the
        // Tencent record, then to the splash listener and the statistics callback.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNativeADDataRef.onClicked(container);
                if (splashADListener != null){
                    splashADListener.onADClicked();
                }
                if (callback != null){
                    callback.onClick(TencentFeedADImpl.this);
                }
            }
        });
    }

    @Override
    public boolean isValid() {
        // Delegates to the static check so the instance and the loader apply the same rule.
        return isValid(mNativeADDataRef);
    }

    @Override
    public String toString() {
        return "TencentFeedAD "
                + " priority " + getPriority()
                + " title " + getTitle()
                + " image " + getImageUrl() ;
    }
}
