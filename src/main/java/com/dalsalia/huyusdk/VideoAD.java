/*
 * Shows rewarded video ads from third-party SDKs for an ad slot, and loads them ahead of time.
 * loadThirdVideoAD reads the slot's saved config and queues each valid SDK source by level in
 * AllADCache. It then reuses a cached, unexpired ad or loads one through a loader class found by
 * reflection. A load callback either shows the ad at once or caches it for showVideoAd.
 * showVideoAd takes the ad out of the cache and queues an impression stat, and each click is
 * posted to the statistics endpoint with retries. The inherited showing flag is set by showVideoAd
 * and checked by loadFinish.
 */
package com.dalsalia.huyusdk;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.dalsalia.huyusdk.base.ADSlot;
import com.dalsalia.huyusdk.base.splash.IStatisticCallback;
import com.dalsalia.huyusdk.base.splash.SplashADListener;
import com.dalsalia.huyusdk.base.util.ADError;
import com.dalsalia.huyusdk.base.util.LogUtil;
import com.dalsalia.huyusdk.base.video.IVideoAD;
import com.dalsalia.huyusdk.base.video.IVideoADListener;
import com.dalsalia.huyusdk.base.video.IVideoADLoader;
import com.dalsalia.huyusdk.bean.ADGroup;
import com.dalsalia.huyusdk.bean.SdkSource;
import com.dalsalia.huyusdk.bean.StatResult;
import com.dalsalia.huyusdk.core.HttpRetrofit;
import com.dalsalia.huyusdk.core.HttpUrlManager;
import com.dalsalia.huyusdk.core.stat.ADStat;
import com.dalsalia.huyusdk.core.stat.IStat;
import com.dalsalia.huyusdk.core.stat.StatController;
import com.dalsalia.huyusdk.core.stat.ThirdADStat;
import com.dalsalia.huyusdk.sharedpreference.AdConfigPreferenceHelper;
import com.dalsalia.huyusdk.utils.CloudController;
import com.dalsalia.huyusdk.utils.NetUtils;
import com.dalsalia.huyusdk.utils.ThirdADSdk;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoAD extends BaseADLoader {
    /**
     * Splash ads are not handled by this loader, so this override does nothing.
     */
    @Override
    protected void showSplashAd(String requestKey, ADSlot adSlot, Activity activity, ViewGroup container, SplashADListener splashAdListener) {

    }

    @Override
    protected void showVideoAd(String requestKey, ADSlot adSlot, ViewGroup container, IVideoADListener videoADListener, Activity activity) {
        // The flag is set before the cache lookup, so even a miss counts as showing and stops
        // later loadFinish callbacks from showing an ad themselves.
        showing = true;
        // Removing the ad instead of reading it means a cached ad can be shown only once; a miss
        // is reported through onNoAD and nothing is shown.
        IVideoAD videoAD = AllADCache.getInstance().removeAD(requestKey);
        if (videoAD == null) {
            videoADListener.onNoAD(new ADError("没有广告数据"));
            return;
        }
        // A missing extra entry, a non-String value or a non-numeric id makes the cast or parseInt
        // throw; only the impression stat is lost and the ad is still shown.
        try {
            ADStat stat = new ADStat();
            Map<String, Object> extra = videoAD.getExtra();
            // Type 2 is the impression stat; it is queued in StatController under the slot's mid
            // rather than sent right away.
            stat.setType(2);
            stat.setCache_ad(videoAD.isCached() ? "1" : "0");
            stat.setCache_config("1");
            stat.setKey((String) extra.get("sck"));
            stat.setMid(Integer.parseInt((String) extra.get("mk")));
            stat.setNet(String.valueOf(NetUtils.getNetState()));
            stat.setP1((String) extra.get("p1"));
            stat.setP2((String) extra.get("p2"));
            stat.setPid(Integer.parseInt((String) extra.get("pid")));
            stat.setSid(Integer.parseInt((String) extra.get("sk")));
            StatController.getInstance().putStat(adSlot.getmId(), stat);
        } catch (Exception e) {
        }
        // The statistic callback sends each click as a type 3 stat straight to the server instead
        // of queueing it.
        videoAD.setVideoADListener(videoADListener, new IStatisticCallback() {
            @Override
            public void onClick(IVideoAD videoAD) {
                super.onClick(videoAD);
                try {
                    Map<String, Object> extra = videoAD.getExtra();
                    ADStat clickStat = new ADStat();
                    clickStat.setType(3);
                    clickStat.setCache_ad("1");
                    clickStat.setCache_config("1");
                    clickStat.setKey((String) extra.get("sck"));
                    clickStat.setMid(Integer.parseInt((String) extra.get("mk")));
                    clickStat.setNet(String.valueOf(NetUtils.getNetState()));
                    clickStat.setP1((String) extra.get("p1"));
                    clickStat.setP2((String) extra.get("p2"));
                    clickStat.setPid(Integer.parseInt((String) extra.get("pid")));
                    clickStat.setSid(Integer.parseInt((String) extra.get("sk")));
                    // The single stat is wrapped in a JSON array before being posted.
                    JsonArray jsonArray = IStat.Inner.getJsonArray(clickStat.getStatJsonObject());
                    final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonArray.toString());
                    Call<StatResult> call = HttpRetrofit.RetrofitHolder.getApiManager().statistics(HttpUrlManager.getStatisticsUrl(), requestBody);
                    call.enqueue(new Callback<StatResult>() {
                        // The same callback object is enqueued again for every retry, so this
                        // counter is shared across all attempts for one click.
                        private int retryCount = 0;

                        @Override
                        public void onResponse(Call<StatResult> call, Response<StatResult> response) {
                            // An HTTP error, or a body whose result is not 1, is handled the same
                            // way as a network failure so that it is retried.
                            if (response == null || !response.isSuccessful()) {
                                onFailure(call, new Exception());
                                return;
                            }
                            StatResult statResult = response.body();
                            if (statResult == null || statResult.result != 1) {
                                onFailure(call, new Exception());
                            }
                        }

                        @Override
                        public void onFailure(Call<StatResult> call, Throwable t) {
                            // The counter passes for the values 0, 1 and 2, so a click is sent at
                            // most four times in total; after that the failure is dropped.
                            if (retryCount++ < 3) {
                                HttpRetrofit.RetrofitHolder.getApiManager().statistics(HttpUrlManager.getStatisticsUrl(), requestBody).enqueue(this);
                            }
                        }
                    });
                } catch (Exception e) {
                }
            }
        });
        // The listeners are attached before the ad is shown, so no callback is missed.
        videoAD.showVideoAD(activity);
    }

    /**
     * Splash loading is not handled here.
     */
    @Override
    protected void loadThirdSplashAD(Activity activity, ViewGroup container, ADSlot adSlot, SplashADListener splashAdListener) {

    }

    @Override
    protected void loadThirdVideoAD(final Activity activity, final ViewGroup container, final ADSlot adSlot, final IVideoADListener videoADListener) {
        // The slot's mid keys the saved config, the priority queue and the stats for every source
        // below.
        final String mid = adSlot.getmId();
        CloudController control = CloudController.getCloudController();
        if (!shouldLoadThirdAD(videoADListener, mid, control)) return;

        // Only the first ADGroup in the saved config is used; if it has no sources, the method
        // returns without calling the listener.
        String json = AdConfigPreferenceHelper.getAdConfig(mid);
        Type listType = new TypeToken<List<ADGroup>>() {
        }.getType();
        final List<ADGroup> tmpList = new Gson().fromJson(json, listType);
        ADGroup adGroup = tmpList.get(0);
        //无有效内容直接返回
        if (adGroup == null || adGroup.sdkSourceList == null || adGroup.sdkSourceList.size() == 0)
            return;

        boolean priorityOffer = false;
        // Only sources that pass isSdkValid are queued, and the queue is stored for this mid only
        // when at least one was added.
        PriorityBlockingQueue<AllADCache.Priority> queue = new PriorityBlockingQueue<>();
        for (SdkSource sdkSource : adGroup.sdkSourceList) {
            if (ThirdADSdk.isSdkValid(sdkSource)) {
                queue.offer(new AllADCache.Priority(sdkSource.level, sdkSource.key));
                priorityOffer = true;
            }
        }

        if (priorityOffer)
            AllADCache.getInstance().putPriority(mid, queue);

        // Each valid source either reuses a fresh cached ad or starts a new load.
        for (final SdkSource sdkSource : adGroup.sdkSourceList) {

            if (!ThirdADSdk.isSdkValid(sdkSource)) {
                continue;
            }
            IVideoAD cachedAD = AllADCache.getInstance().getAD(sdkSource.key);
            if (cachedAD != null) {
                // A fresh cached ad is shown only if its level matches the mid's current top
                // priority. In both cases the method returns, so later sources are not loaded.
                if (!cachedAD.isExpired()) {
                    if (sdkSource.level == AllADCache.getInstance().getMaxPriority(mid)) {
                        showVideoAd(sdkSource.key, adSlot, container, videoADListener, activity);
                        //王者优先级的广告，在一上来就获取判断，无需延时请求
                        cancelDelayRunnable();
                    }
                    return;
                } else {
                    // An expired ad is dropped and then loaded again below.
                    AllADCache.getInstance().removeAD(sdkSource.key);
                }
            }
            // A source key holds the app id and the position id joined by the separator; for "A" +
            // separator + "B", appId is "A" and posId is "B".
            final String[] keys = sdkSource.key.split(Constants.SPLIT_LINE);
            if (LogUtil.isLogOn()) {
                LogUtil.d(this, "keys " + Arrays.toString(keys));
            }
            String appId = keys[0];
            String posId = keys[1];
            // The slot's builder is reused for every source. It is built in the same iteration, so
            // each loader gets that source's ids.
            final ADSlot.Builder builder = adSlot.getBuilder();
            builder.setAppId(appId);
            builder.setCodeId(posId);

            final int priority = sdkSource.level;
            final int sid = sdkSource.sid;
            // The loader class is chosen by sid and created by reflection. An unknown sid, a
            // missing class or a failed cast is only logged, and the loop moves on to the next
            // source.
            String loaderName = ThirdADSdk.SID_MAP.get(sdkSource.sid);
            try {
                final long loadStartTime = System.currentTimeMillis();
                Class<?> aClass = Class.forName(loaderName);
                IVideoADLoader videoLoader = (IVideoADLoader) aClass.newInstance();
                IVideoADLoader.LoaderCallback loaderCallback = new IVideoADLoader.LoaderCallback() {
                    @Override
                    public void loadFinish(IVideoAD videoAD) {
                        // These extra entries are the values showVideoAd reads back for the
                        // impression and click stats, so the key names must match.
                        Map<String, Object> extra = new HashMap<>();
                        extra.put("mk", mid);
                        extra.put("sk", String.valueOf(sid));
                        extra.put("sck", sdkSource.key);
                        extra.put("p1", adGroup.p1);
                        extra.put("p2", adGroup.p2);
                        extra.put("pid", String.valueOf(adGroup.pid));

                        videoAD.setExtra(extra);
                        videoAD.setFetchTime(System.currentTimeMillis());
                        // The expiry time comes from the cloud config for this sid and is later
                        // checked through isExpired.
                        long expireTime = CloudController.getCloudController().getExpireTime(sid + "");
                        videoAD.setExpireTime(expireTime);

                        // The ad is shown at once only if its source still has the top priority
                        // and no ad has been shown yet; otherwise it is cached for showVideoAd or
                        // for the fallback in loadFailed.
                        if (priority == AllADCache.getInstance().getMaxPriority(mid) && !showing) {
                            if (LogUtil.isLogOn()) {
                                LogUtil.d(this, "show splash AD in waittime");
                            }
                            cancelDelayRunnable();
                            videoAD.setPriority(priority);
                            AllADCache.getInstance().putAD(sdkSource.key, videoAD);
                            showVideoAd(sdkSource.key, adSlot, container, videoADListener, activity);

                        } else {
                            videoAD.setPriority(priority);
                            AllADCache.getInstance().putAD(sdkSource.key, videoAD);
                        }

                        // A success stat that records the load time since the loader was created.
                        ThirdADStat stat = new ThirdADStat();
                        stat.setCache_ad("1");
                        stat.setCache_config("1");
                        stat.setKey(sdkSource.key);
                        stat.setMid(Integer.parseInt(mid));
                        stat.setNet(String.valueOf(NetUtils.getNetState()));
                        stat.setP1(adGroup.p1);
                        stat.setP2(adGroup.p2);
                        stat.setPid(adGroup.pid);
                        stat.setSid(sdkSource.sid);
                        stat.setAd_result("1");
                        stat.setAd_result_info("");
                        long loadTime = System.currentTimeMillis() - loadStartTime;
                        stat.setTime(String.valueOf(loadTime));
                        StatController.getInstance().putStat(mid, stat);
                    }

                    @Override
                    public void loadFailed(String errorMsg) {
                        // A failure stat with the SDK's error message and the time taken.
                        ThirdADStat stat = new ThirdADStat();
                        stat.setCache_ad("1");
                        stat.setCache_config("1");
                        stat.setKey(sdkSource.key);
                        stat.setMid(Integer.parseInt(mid));
                        stat.setNet(String.valueOf(NetUtils.getNetState()));
                        stat.setP1(adGroup.p1);
                        stat.setP2(adGroup.p2);
                        stat.setPid(adGroup.pid);
                        stat.setSid(sdkSource.sid);
                        stat.setAd_result("0");
                        long loadTime = System.currentTimeMillis() - loadStartTime;
                        stat.setTime(String.valueOf(loadTime));
                        stat.setAd_result_info(errorMsg);
                        StatController.getInstance().putStat(mid, stat);

                        // The failed source is removed from the mid's priority data. If the new
                        // top source already has a cached ad, that ad is shown at once.
                        AllADCache.getInstance().remove(mid, sdkSource.level, sdkSource.key);
                        AllADCache.Priority first = AllADCache.getInstance().getMaxPriorityObj(mid);
                        if (first != null) {
                            IVideoAD videoAD = AllADCache.getInstance().getAD(first.requestKey);
                            if (videoAD != null) {
                                showVideoAd(first.requestKey, adSlot, container, videoADListener, activity);
                                cancelDelayRunnable();
                            }
                        }
                    }
                };
                // builder.build() runs here, before the next iteration changes the builder's ids.
                videoLoader.loadVideoAD(activity, builder.build(), loaderCallback, videoADListener);
            } catch (Exception e) {
                if (LogUtil.isLogOn()) {
                    LogUtil.d(this, "反射查找SplashLoader 失败 " + e.getMessage());
                }
            }
        }
    }

}
