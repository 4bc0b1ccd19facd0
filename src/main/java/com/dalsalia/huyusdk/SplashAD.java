/*
 * Loads and shows third-party SDK splash ads for one slot id (mid). loadThirdSplashAD reads the
 * stored config and puts every valid source in an AllADCache priority queue. For each source it
 * then either reuses an unexpired cached ad or creates a loader by reflection and requests a new
 * one. A result is shown at once only when its level is the slot's top priority and nothing is
 * showing; otherwise it is only cached. showSplashAd takes the ad out of the cache, queues an
 * impression stat, builds a view, and sends click stats directly with retries. The showing flag,
 * mHandler and tickRunnable tie these steps together.
 */
package com.dalsalia.huyusdk;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.dalsalia.huyusdk.base.ADSlot;
import com.dalsalia.huyusdk.base.feed.IFeedAD;
import com.dalsalia.huyusdk.base.splash.ISplashADLoader;
import com.dalsalia.huyusdk.base.splash.IStatisticCallback;
import com.dalsalia.huyusdk.base.splash.SplashADListener;
import com.dalsalia.huyusdk.base.util.ADError;
import com.dalsalia.huyusdk.base.util.LogUtil;
import com.dalsalia.huyusdk.base.video.IVideoADListener;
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

public final class SplashAD extends BaseADLoader {

    /**
     * Countdown remaining, in milliseconds; each tick shows tickDuration/1000 seconds, so from
     * 5000 the label reads 5s, 4s, 3s, 2s, 1s, 0s, and onADDismissed follows the 0s tick.
     */
    private long tickDuration = 5000;

    // The countdown of the shown splash, removed when the user skips or closes it.
    private Runnable tickRunnable;

    @Override
    protected void showSplashAd(final String requestKey, final ADSlot adSlot, final Activity activity,
                                final ViewGroup container, final SplashADListener splashADListener) {
        // Set first, even when no ad is found, so loadFinish callbacks that check showing stop
        // displaying another ad for this loader.
        showing = true;
        // removeAD takes the ad out of the cache, so the same cached ad cannot be shown twice
        // through this path.
        IFeedAD feedAdbean = AllADCache.getInstance().removeAD(requestKey);
        if (null == feedAdbean) {
            if (null != splashADListener) {
                splashADListener.onNoAD(new ADError("没有广告数据"));
            }
            return;
        }
        //上报
        try {
            // Impression stat (type 2) built from the extra map that loadFinish attached; if a key
            // is missing or not a number, the exception is swallowed and the ad is still shown.
            Map<String, Object> extra = feedAdbean.getExtra();
            ADStat stat = new ADStat();
            stat.setType(2);
            stat.setCache_ad(feedAdbean.isCached() ? "1" : "0");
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

        boolean showTick = adSlot.showTick();
        // Ads titled realSplash are SDK-rendered splash views added as they are; any other ad gets
        // the image layout below.
        boolean isRealSplashAD = "realSplash".equals(feedAdbean.getTitle());
        // Clears the container so that only this ad's view remains in it.
        container.removeAllViews();
        if (!isRealSplashAD) {
            FrameLayout layout = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.hys_layout_splash, null);
            final ImageView ivSplash = (ImageView) layout.findViewById(R.id.hys_iv_splash);
            final TextView tickTextView = (TextView) layout.findViewById(R.id.hys_tv_tick);
            ImageView ivClose = (ImageView) layout.findViewById(R.id.hys_iv_close);
            LinearLayout jumpLayout = (LinearLayout) layout.findViewById(R.id.hys_jump_layout);
            if (showTick) {//如果显示倒计时 走这个
                jumpLayout.setVisibility(View.VISIBLE);
                ivClose.setVisibility(View.GONE);
            } else {// 否则显示关闭按钮
                ivClose.setVisibility(View.VISIBLE);
                jumpLayout.setVisibility(View.GONE);
            }
            jumpLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops the pending countdown so it cannot call onADDismissed a second time
                    // after the user skips.
                    mHandler.removeCallbacks(tickRunnable);
                    if (null != splashADListener) {
                        splashADListener.onADDismissed();
                    }
                }
            });
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mHandler.removeCallbacks(tickRunnable);
                    if (null != splashADListener) {
                        splashADListener.onADDismissed();
                    }
                }
            });
            AQuery aQuery = new AQuery(activity);
            // AQuery loads the image from the ad's URL into the splash ImageView.
            aQuery.id(ivSplash).image(feedAdbean.getImageUrl());

            container.addView(layout);//添加到空白页

            // The first tick runs right away through mHandler, then reschedules itself every 1000
            // ms until tickDuration reaches 0.
            if (showTick) {//延时关闭
                tickRunnable = new Runnable() {
                    @Override
                    public void run() {
                        tickTextView.setText(tickDuration / 1000 + "s");//显示秒
                        if (null != splashADListener) {
                            splashADListener.onADTick(tickDuration);
                        }
                        if (tickDuration > 0) {
                            tickDuration -= 1000;
                            mHandler.postDelayed(this, 1000);
                        } else {
                            if (null != splashADListener) {
                                splashADListener.onADDismissed();
                            }
                        }
                    }
                };
                mHandler.post(tickRunnable);
            }
        } else {//平台开屏广告 直接添加广告视图
            container.addView(feedAdbean.getAdView(false, false));
        }

        // render gets the listener plus a callback whose onClick sends a click stat (type 3)
        // straight to the statistics URL instead of queuing it in StatController.
        feedAdbean.render(container, splashADListener, new IStatisticCallback() {
            @Override
            public void onClick(IFeedAD a) {

                try {
                    Map<String, Object> extra = a.getExtra();
                    ADStat stat = new ADStat();
                    stat.setType(3);
                    stat.setCache_ad("1");
                    stat.setCache_config("1");
                    stat.setKey((String) extra.get("sck"));
                    stat.setMid(Integer.parseInt((String) extra.get("mk")));
                    stat.setNet(String.valueOf(NetUtils.getNetState()));
                    stat.setP1((String) extra.get("p1"));
                    stat.setP2((String) extra.get("p2"));
                    stat.setPid(Integer.parseInt((String) extra.get("pid")));
                    stat.setSid(Integer.parseInt((String) extra.get("sk")));

                    //直接上报
                    JsonArray jsonArray = IStat.Inner.getJsonArray(stat.getStatJsonObject());
                    // The body is built once and reused by every retry.
                    final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonArray.toString());
                    HttpRetrofit.RetrofitHolder.getApiManager().statistics(HttpUrlManager.getStatisticsUrl(), requestBody)
                            .enqueue(new Callback<StatResult>() {
                                // Shared by all retries, because each retry re-enqueues this same
                                // callback object.
                                private int retryCount = 0;

                                @Override
                                public void onResponse(Call<StatResult> call, Response<StatResult> response) {
                                    // An HTTP error, or a body whose result is not 1, is handled
                                    // like a network failure, so it uses up a retry.
                                    if (null == response || !response.isSuccessful()) {
                                        onFailure(call, new Exception());
                                        return;
                                    }
                                    StatResult body = response.body();
                                    if (null == body || body.result != 1) {
                                        onFailure(call, new Exception());
                                    }
                                }

                                @Override
                                public void onFailure(Call<StatResult> call, Throwable t) {
                                    // retryCount++ < 3 passes for counts 0, 1 and 2, giving at
                                    // most three retries and four requests in all; any later
                                    // failure is dropped silently.
                                    if (retryCount++ < 3) {
                                        HttpRetrofit.RetrofitHolder.getApiManager().statistics(HttpUrlManager.getStatisticsUrl(), requestBody).enqueue(this);
                                    }
                                }
                            });

                } catch (Exception e) {
                }

            }
        });


    }


    @Override
    protected void showVideoAd(final String requestKey, final ADSlot adSlot, final ViewGroup container,
                               final IVideoADListener videoADListener, final Activity activity) {
        //no impl
    }

    /**
     * 平台加载开屏广告
     */
    @Override
    protected void loadThirdSplashAD(final Activity activity, final ViewGroup container, final ADSlot adSlot, final SplashADListener splashADListener) {

        final String mid = adSlot.getmId();//匹配没个mid对应的云控
        // shouldLoadThirdAD decides from the cloud controller and mid whether to go on; when it
        // returns false, nothing here is loaded.
        if (!shouldLoadThirdAD(splashADListener, mid, CloudController.getCloudController())) {
            return;
        }
        final String localADConfigStr = AdConfigPreferenceHelper.getAdConfig(mid);  //本地读取配置
        // The stored config is a JSON list of ADGroup, and only its first group is used.
        List<ADGroup> localADGroupList = new Gson().fromJson(localADConfigStr, new TypeToken<List<ADGroup>>() {
        }.getType());

        final ADGroup localConfig = localADGroupList.get(0);
        // Returns without any listener callback when the group or its source list is null or
        // empty.
        if (null == localConfig || null == localConfig.sdkSourceList || 0 == localConfig.sdkSourceList.size()) {
            return;
        }

        //把可以sdk放到队列里
        PriorityBlockingQueue<AllADCache.Priority> queue = new PriorityBlockingQueue<>();
        // The queue is stored only if at least one source passes isSdkValid; otherwise putPriority
        // is not called and the slot's priority state is left as it was.
        boolean queueFlag = false;//假定所有渠道都不可用
        for (SdkSource s : localConfig.sdkSourceList) {
            if (ThirdADSdk.isSdkValid(s)) {//存在可用渠道
                // Each Priority pairs a source's level with its key, and that key is later the
                // cache key passed to showSplashAd.
                queue.offer(new AllADCache.Priority(s.level, s.key));//key缓存使用
                queueFlag = true;
            }
        }

        if (queueFlag) {
            AllADCache.getInstance().putPriority(mid, queue);//优先级队列
        }

        // Second pass over the same list: each valid source is either served from cache or
        // requested, in list order.
        for (final SdkSource sdkSource : localConfig.sdkSourceList) {

            if (!ThirdADSdk.isSdkValid(sdkSource)) {
                continue;
            }
            //缓存是否可以使用
            final int level = sdkSource.level;
            IFeedAD cacheBean = AllADCache.getInstance().getAD(sdkSource.key);
            if (null != cacheBean) { //此缓存不为空  选择优先级最高的广告

                //是否过期
                if (!cacheBean.isExpired()) {//缓存没过期 判断有没有广告
                    //判断当前优先级是否是最大的
                    int maxPriority = AllADCache.getInstance().getMaxPriority(mid);
                    // Example: with valid sources A and B where A's level is the top, a cached B
                    // is kept here but not shown.
                    if (level == maxPriority) {//仅当优先级最高时才展示广告
                        showSplashAd(sdkSource.key, adSlot, activity, container, splashADListener);
                        cancelDelayRunnable();
                    }
                    // Any unexpired cache hit returns at once, whether or not it was shown, so no
                    // source later in the list is requested on this call.
                    return;
                } else {
                    LogUtil.e("广告过期了移除" + cacheBean.getTitle());
                    // An expired entry is removed, and the source falls through to a fresh
                    // request.
                    AllADCache.getInstance().removeAD(sdkSource.key);
                }
            }

            //以||| 分割
            String[] split = sdkSource.key.split(Constants.SPLIT_LINE);     //平台  两个参数appid  codeid
            if (LogUtil.isLogOn()) {
                LogUtil.d(this, "keys " + Arrays.toString(split));
            }
            // The key must split into at least two parts, app id then code id; a shorter key
            // throws here and, being outside the try, propagates to the caller.
            String appId = split[0].trim();
            String codeId = split[1].trim();

            // The slot's builder gets this source's ids and is built right away in the
            // loadSplashAD call, so each request carries the ids of its own source.
            final ADSlot.Builder builder = adSlot.getBuilder();
            builder.setAppId(appId);
            builder.setCodeId(codeId);
            final int priority = sdkSource.level;
            final int sid = sdkSource.sid;
            // SID_MAP maps the source id to a loader class name. A null name, a missing class, or
            // a class that is not an ISplashADLoader throws; the exception is caught and logged
            // below, and the loop moves on to the next source.
            final String cls = ThirdADSdk.SID_MAP.get(sdkSource.sid);
            try {
                // Start time for the time field of the ThirdADStat reported on finish or on
                // failure.
                final long loadTime = System.currentTimeMillis();
                ISplashADLoader splashLoader = (ISplashADLoader) Class.forName(cls).newInstance();//反射一下了
                splashLoader.loadSplashAD(activity, builder.build(), new ISplashADLoader.LoaderCallback() {
                    @Override
                    public void loadFinish(IFeedAD feedADBean) {

                        // These are the keys showSplashAd reads back to build the impression stat.
                        Map<String, Object> map = new HashMap<>();
                        map.put("mk", mid);
                        map.put("sk", String.valueOf(sid));
                        map.put("sck", sdkSource.key);
                        map.put("p1", localConfig.p1);
                        map.put("p2", localConfig.p2);
                        map.put("pid", String.valueOf(localConfig.pid));
                        feedADBean.setExtra(map);
                        feedADBean.setFetchTime(System.currentTimeMillis());
                        // Expiry is taken from the cloud controller for this source id.
                        feedADBean.setExpireTime(CloudController.getCloudController().getExpireTime("" + sid));

                        // Example: sources A (top) and B are requested together; if B finishes
                        // first it is only cached, and when A finishes it is shown, unless a show
                        // has already set showing.
                        if (priority == AllADCache.getInstance().getMaxPriority(mid) && !showing) {//当前优先级最大的  匹配优先级  一致表示当前广告优先级最大
                            if (LogUtil.isLogOn()) {
                                LogUtil.d(this, "show splash AD in waittime");
                            }
                            // The priority is set and the ad cached before showSplashAd, because
                            // showSplashAd looks the ad up and removes it by this key.
                            cancelDelayRunnable();
                            feedADBean.setPriority(priority);
                            AllADCache.getInstance().putAD(sdkSource.key, feedADBean);
                            showSplashAd(sdkSource.key, adSlot, activity, container, splashADListener);
                        } else {
                            feedADBean.setPriority(priority);
                            AllADCache.getInstance().putAD(sdkSource.key, feedADBean);
                        }

                        // Load result stat with ad_result 1 and the elapsed time, queued per mid
                        // in StatController.
                        ThirdADStat thirdADStat = new ThirdADStat();
                        thirdADStat.setCache_ad("1");
                        thirdADStat.setCache_config("1");
                        thirdADStat.setKey(sdkSource.key);
                        thirdADStat.setMid(Integer.parseInt(mid));
                        thirdADStat.setNet(String.valueOf(NetUtils.getNetState()));
                        thirdADStat.setP1(localConfig.p1);
                        thirdADStat.setP2(localConfig.p2);
                        thirdADStat.setPid(localConfig.pid);

                        thirdADStat.setSid(sdkSource.sid);
                        thirdADStat.setAd_result("1");
                        thirdADStat.setAd_result_info("");
                        thirdADStat.setTime(String.valueOf(System.currentTimeMillis() - loadTime));
                        StatController.getInstance().putStat(mid, thirdADStat);

                    }

                    @Override
                    public void loadFailed(String errorMsg) {
                        ThirdADStat thirdADStat = new ThirdADStat();
                        thirdADStat.setCache_ad("1");
                        thirdADStat.setCache_config("1");
                        thirdADStat.setKey(sdkSource.key);
                        thirdADStat.setMid(Integer.parseInt(mid));
                        thirdADStat.setNet(String.valueOf(NetUtils.getNetState()));
                        thirdADStat.setP1(localConfig.p1);
                        thirdADStat.setP2(localConfig.p2);
                        thirdADStat.setPid(localConfig.pid);

                        thirdADStat.setSid(sdkSource.sid);
                        thirdADStat.setAd_result("0");
                        thirdADStat.setAd_result_info(errorMsg);
                        thirdADStat.setTime(String.valueOf(System.currentTimeMillis() - loadTime));
                        StatController.getInstance().putStat(mid, thirdADStat);

                        // Drops the failed source from the slot's priority data so the next source
                        // becomes the top one.
                        AllADCache.getInstance().remove(mid, sdkSource.level, sdkSource.key);

                        // If the new top source already has a cached ad, as when B finished before
                        // A failed, it is shown now; otherwise nothing is shown here.
                        AllADCache.Priority maxPriorityObj = AllADCache.getInstance().getMaxPriorityObj(mid);
                        if (null != maxPriorityObj) {//最大的优先级  不为空 且已有广告 则直接展示
                            IFeedAD adBean = AllADCache.getInstance().getAD(maxPriorityObj.requestKey);
                            if (null != adBean) {
                                showSplashAd(maxPriorityObj.requestKey, adSlot, activity, container, splashADListener);
                                cancelDelayRunnable();
                            }
                        }
                    }
                });

            } catch (Exception e) {
                if (LogUtil.isLogOn()) {
                    LogUtil.e("反射查找SplashLoader 失败 " + e.getMessage());
                }

            }


        }
    }

    /**
     * 平台加载视频广告
     */
    @Override
    protected void loadThirdVideoAD(Activity activity, ViewGroup container, ADSlot adSlot, IVideoADListener videoADListener) {
        //no impl
    }
}
