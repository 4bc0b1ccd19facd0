/*
 * Stand-in for the Tencent GDT ad SDK: loads native ads for an app id and placement id. An empty
 * id gives no ad; otherwise it answers the count asked for, delivered on the main looper.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeAD {
    private final String appId;
    private final String posId;
    private final NativeAdListener listener;

    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD(final int count) {
        // Ads are made here from the ids with no network request, while GDT fetches them from its
        // ad server; onADStatusChanged and onADError are never called.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId == null ? null : appId.trim())
                        || TextUtils.isEmpty(posId == null ? null : posId.trim())) {
                    listener.onNoAD(new AdError(5004, "no ad for app " + appId + " placement " + posId));
                    return;
                }
                List<NativeADDataRef> ads = new ArrayList<>();
                for (int i = 1; i <= Math.max(count, 1); i++) {
                    ads.add(new NativeADDataRef("GDT " + posId + " #" + i, "app " + appId,
                            "http://a.ads.example/img/ad.png"));
                }
                listener.onADLoaded(ads);
            }
        });
    }

    public interface NativeAdListener {
        void onADLoaded(List<NativeADDataRef> adList);

        void onNoAD(AdError adError);

        void onADStatusChanged(NativeADDataRef adDataRef);

        void onADError(NativeADDataRef adDataRef, AdError error);
    }
}
