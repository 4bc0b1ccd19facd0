/*
 * Drives one ad request for a slot id (mid). It refreshes the cloud control settings once they
 * expire and refuses the request if the slot is switched off. Otherwise it arms a timeout runnable
 * and fetches the slot's ad config from the backend when the stored config has expired and the
 * rate limits allow. Subclasses supply the third-party load through the abstract methods. That
 * load starts at once from a stored config, or from the config response when the stored config was
 * the empty object "{}". Both network calls are asynchronous Retrofit requests whose results are
 * persisted through the preference helpers.
 */
package com.dalsalia.huyusdk;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.dalsalia.huyusdk.base.ADSlot;
import com.dalsalia.huyusdk.base.IADListener;
import com.dalsalia.huyusdk.base.splash.SplashADListener;
import com.dalsalia.huyusdk.base.util.ADError;
import com.dalsalia.huyusdk.base.util.LogUtil;
import com.dalsalia.huyusdk.base.video.IVideoADListener;
import com.dalsalia.huyusdk.bean.ADConfigResult;
import com.dalsalia.huyusdk.bean.CloudControllerConfig;
import com.dalsalia.huyusdk.bean.CloudControllerConfigResult;
import com.dalsalia.huyusdk.bean.PV;
import com.dalsalia.huyusdk.core.HttpRetrofit;
import com.dalsalia.huyusdk.core.HttpUrlManager;
import com.dalsalia.huyusdk.core.stat.RequestStat;
import com.dalsalia.huyusdk.core.stat.StatController;
import com.dalsalia.huyusdk.sharedpreference.AdConfigPreferenceHelper;
import com.dalsalia.huyusdk.sharedpreference.CloudConfigPreferenceHelper;
import com.dalsalia.huyusdk.sharedpreference.DayPreferenceHelper;
import com.dalsalia.huyusdk.utils.AndroidUtils;
import com.dalsalia.huyusdk.utils.CloudController;
import com.dalsalia.huyusdk.utils.NetUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseADLoader {

    protected boolean showing = false;

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    /**
     * Holds only the most recently posted timeout, and cancelDelayRunnable removes that one. A
     * second load on the same loader replaces the reference to the first timeout.
     */
    private ShowADRunnable mShowADRunnable;

    protected abstract void loadThirdVideoAD(Activity activity, ViewGroup adContainer, ADSlot adSlot,
                                             IVideoADListener adListener);

    protected abstract void loadThirdSplashAD(Activity activity, ViewGroup container, ADSlot adSlot,
                                              SplashADListener adListener);

    protected abstract void showSplashAd(String adKey, ADSlot adSlot, Activity activity,
                                         ViewGroup adContainer, SplashADListener adListener);

    protected abstract void showVideoAd(String adKey, ADSlot adSlot, ViewGroup adContainer,
                                        IVideoADListener adListener, Activity activity);


    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread that
     * constructs the loader, and the timeout runs on that thread.
     */
    protected Handler mHandler = new Handler();

    /**
     * Stamped in loadAD just before the timeout is armed, so it marks the start of the current
     * attempt for an enabled slot.
     */
    protected long startTime;


    public void loadSplashAD(Activity activity, ViewGroup adContainer, ADSlot adSlot,
                             SplashADListener adListener) {
        // The load path sees this proxy, which carries the slot id, instead of the caller's
        // listener.
        loadAD(activity, adContainer, adSlot, new SplashADListenerProxy(adListener,
                adSlot.getmId()));
    }

    public void loadVideoAD(Activity activity, ADSlot adSlot, IVideoADListener adListener) {
        // A null listener stays null instead of being wrapped. loadAD then skips the timeout and
        // the third-party load and only refreshes configs.
        if (adListener != null) {
            loadAD(activity, null, adSlot, new VideoADListenerProxy(adListener, adSlot.getmId()));
        } else {
            loadAD(activity, null, adSlot, null);
        }
    }


    protected void loadAD(final Activity activity, final ViewGroup adContainer,
                          final ADSlot adSlot, final IADListener adListener) {
        // A null activity skips SDK initialisation; the rest of the request still runs.
        if (activity != null) {
            init(adSlot, activity);
        }
        // The cloud config request is asynchronous, so the midOn check below uses the settings
        // CloudController already holds, not the answer to this request.
        loadCloudConfig();
        final String mid = adSlot.getmId();
        final CloudController cloudController = CloudController.getCloudController();
        boolean midOn = cloudController.midOn(mid);
        if (!midOn) {
            if (LogUtil.isLogOn()) {
                LogUtil.d(this, mid + " 广告位被禁 不请求配置");
            }
            // A disabled slot only reports onNoAD: no timeout is armed and no config is requested.
            // A null listener receives nothing.
            if (adListener instanceof SplashADListener) {
                ((SplashADListener) adListener).onNoAD(new ADError("广告位被禁止"));
            } else if (adListener instanceof IVideoADListener) {
                ((IVideoADListener) adListener).onNoAD(new ADError("广告位被禁止"));
            }
        } else {
            startTime = System.currentTimeMillis();
            // 等待超时后交给 ShowADRunnable 处理
            if (adListener != null) {
                // The timeout is armed before any network call, so it also covers a slow config
                // request.
                postDelayRunnable(activity, adContainer, adSlot, adListener);
            }
            loadADConfig(activity, adContainer, adSlot, adListener);
            // loadADConfig has only enqueued its request, so this reads the config stored before
            // this call. A non-empty config starts the load now. For "{}", the response starts the
            // load, and only if it still finds "{}", so the two paths do not both start one.
            String adConfig = AdConfigPreferenceHelper.getAdConfig(adSlot.getmId());
            if (!"{}".equals(adConfig)
                    && adListener != null) {
                if (adListener instanceof SplashADListener) {
                    loadThirdSplashAD(activity, adContainer, adSlot, (SplashADListener) adListener);
                } else if (adListener instanceof IVideoADListener) {
                    loadThirdVideoAD(activity, adContainer, adSlot, (IVideoADListener) adListener);
                }
            }
        }
    }

    protected void init(ADSlot adSlot, Activity activity) {
        AndroidUtils.init(adSlot.getAppId(), adSlot.getAppKey(), adSlot.getUserID(), activity);
    }


    /**
     * Checks run in this order: show interval, then show count, then click count. The first one
     * that fails sends onNoAD and cancels the timeout. A count that has reached its limit is
     * refused, so a limit of 5 allows 5 shows or clicks a day.
     */
    protected boolean shouldLoadThirdAD(IADListener adListener, String mid, CloudController cloudController) {
        boolean result = false;
        // Example: a last show 10000 ms ago against an interval of 30000 is refused. The interval
        // is compared with a millisecond difference, so it is in milliseconds.
        if (System.currentTimeMillis() - DayPreferenceHelper.getLastShowTime(mid) < cloudController.getShowInterval(mid)) {
            if (adListener != null) {
                if (adListener instanceof SplashADListener) {
                    ((SplashADListener) adListener).onNoAD(new ADError("广告展示过频"));
                } else if (adListener instanceof IVideoADListener) {
                    ((IVideoADListener) adListener).onNoAD(new ADError("广告展示过频"));
                }
            }
            // Each refusal branch also cancels the pending timeout, so the timeout does not fire
            // after onNoAD has been sent.
            cancelDelayRunnable();
            if (LogUtil.isLogOn()) {
                LogUtil.d(this, mid + " 广告展示过频");
            }
        } else if (DayPreferenceHelper.getShowCount(mid) >=
                cloudController.getShowLimit(mid)) {
            //展示次数超过了上限
            if (adListener != null) {
                if (adListener instanceof SplashADListener) {
                    ((SplashADListener) adListener).onNoAD(new ADError("超过展示次数"));
                } else if (adListener instanceof IVideoADListener) {
                    ((IVideoADListener) adListener).onNoAD(new ADError("超过展示次数"));
                }
            }
            cancelDelayRunnable();
            if (LogUtil.isLogOn()) {
                LogUtil.d(this, mid + " 广告展示过频");
            }
        } else if (DayPreferenceHelper.getClickCount(mid) >= cloudController.getClickLimit(mid)) {
            if (adListener != null) {
                if (adListener instanceof SplashADListener) {
                    ((SplashADListener) adListener).onNoAD(new ADError("超过点击次数"));
                } else if (adListener instanceof IVideoADListener) {
                    ((IVideoADListener) adListener).onNoAD(new ADError("超过点击次数"));
                }
            }
            cancelDelayRunnable();
            if (LogUtil.isLogOn()) {
                LogUtil.d(this, mid + " 广告点击次数过多");
            }
        } else {
            // True is returned only when all three checks pass, and the timeout stays armed.
            result = true;
        }
        return result;
    }

    protected void cancelDelayRunnable() {
        mHandler.removeCallbacks(mShowADRunnable);
    }

    protected void postDelayRunnable(Activity activity, ViewGroup adContainer, ADSlot adSlot, IADListener adListener) {
        CloudController cloudController = CloudController.getCloudController();
        long waitTime = cloudController.getWaitTime(adSlot.getmId());
        // The cloud setting is in seconds: a wait time of 3 posts the runnable 3000 ms later. The
        // runnable is built with the slot, activity, container, listener and this loader.
        long waitTimeMillis = waitTime * 1000;
        mShowADRunnable = new ShowADRunnable(adSlot, activity, adContainer, adListener, this);
        mHandler.postDelayed(mShowADRunnable, waitTimeMillis);
    }

    protected void loadADConfig(Activity activity, ViewGroup container, ADSlot adSlot, IADListener adListener) {
        final String mid = adSlot.getmId();
        // When the gate refuses, no request is made and no callback runs. The caller then depends
        // on a stored config or on the timeout.
        if (shouldRequestADConfig(mid)) {
            final long reqTime = System.currentTimeMillis();
            //1 请求广告后台配置接口
            Call<ADConfigResult> adConfigResultCall = HttpRetrofit.RetrofitHolder.getApiManager()
                    .getADConfig(HttpUrlManager.getADConfigUrl(), adSlot.getmId());
            adConfigResultCall.enqueue(new Callback<ADConfigResult>() {
                @Override
                public void onResponse(Call<ADConfigResult> call, final Response<ADConfigResult> response) {
                    // A null response goes to onFailure, so the stat is recorded and, if no config
                    // is stored, onNoAD is sent.
                    if (response == null) {
                        onFailure(call, new Exception());
                        return;
                    }
                    ADConfigResult result = response.body();
                    //非空判断，请求接口成功
                    if (!response.isSuccessful() || result == null
                            || result.data == null || result.result != 1) {
                        // A result code other than 1 switches the slot off locally: the stored
                        // config is reset to "{}" and the timeout is cancelled. onFailure then
                        // finds "{}" and sends onNoAD, with the code as the stat error. Other
                        // failures keep any stored config.
                        if (result != null && result.result != 1) {
                            if (LogUtil.isLogOn()) {
                                LogUtil.e("广告模块关闭 清空配置并且取消加载三方广告");
                            }
                            AdConfigPreferenceHelper.setADConfig(mid, "{}");
                            cancelDelayRunnable();
                            onFailure(call, new Exception(String.valueOf(result.result)));
                            return;
                        }
                        onFailure(call, new Exception());
                        return;
                    }
                    DayPreferenceHelper.setRequestCount(mid);
                    // Read before the new config is saved, so it tells whether the stored config
                    // was still "{}". That decides below whether this response starts the load.
                    String adConfig = AdConfigPreferenceHelper.getAdConfig(mid);
                    // The time is taken at the response, not from reqTime, so the request interval
                    // counts from a successful response. Failures never set it.
                    DayPreferenceHelper.setLastRequestTime(adSlot.getmId(), System.currentTimeMillis());
                    String json = new Gson().toJson(result.data);
                    if (LogUtil.isLogOn()) {
                        LogUtil.e("请求广告配置接口成功");
                        LogUtil.json(new Gson().toJson(result));
                    }
                    AdConfigPreferenceHelper.setADConfig(mid, json);

                    // Config-only requests (null activity and listener) just store the result.
                    // Video loads pass a null container and start their load here too.
                    if (activity != null && adListener != null
                            && "{}".equals(adConfig)) {
                        if (adListener instanceof SplashADListener) {
                            loadThirdSplashAD(activity, container, adSlot, (SplashADListener) adListener);
                        } else if (adListener instanceof IVideoADListener) {
                            loadThirdVideoAD(activity, container, adSlot, (IVideoADListener) adListener);
                        }
                    }
                    //请求上传统计项
                    RequestStat stat = new RequestStat();
                    // mid must be a decimal integer string, or parseInt throws
                    // NumberFormatException inside the callback. time is the round trip in
                    // milliseconds, for example 1500 for a request enqueued 1.5 s earlier.
                    stat.setMid(Integer.parseInt(mid));
                    stat.setErrorCode(String.valueOf(result.result));
                    stat.setNet(String.valueOf(NetUtils.getNetState()));
                    stat.setTime(String.valueOf(System.currentTimeMillis() - reqTime));
                    StatController.getInstance().putStat(mid, stat);
                }

                @Override
                public void onFailure(Call<ADConfigResult> call, Throwable t) {
                    LogUtil.e("请求广告配置接口失败-> " + t.getMessage());
                    //请求上传统计项
                    RequestStat stat = new RequestStat();
                    stat.setMid(Integer.parseInt(mid));
                    // For the bare Exception used on the other failure paths the message is null,
                    // so the code is the text null. For a disabled slot it is the result code.
                    stat.setErrorCode(String.valueOf(t.getMessage()));
                    stat.setNet(String.valueOf(NetUtils.getNetState()));
                    stat.setTime(String.valueOf(System.currentTimeMillis() - reqTime));
                    StatController.getInstance().putStat(mid, stat);
                    String adConfig = AdConfigPreferenceHelper.getAdConfig(adSlot.getmId());
                    // onNoAD is sent only when no config is stored. With a stored config, loadAD
                    // has already started the load from it and the timeout is left armed.
                    if ("{}".equals(adConfig)) {
                        cancelDelayRunnable();
                        if (adListener instanceof SplashADListener) {
                            ((SplashADListener) adListener).onNoAD(new ADError("request adconfig failed"));
                        } else if (adListener instanceof IVideoADListener) {
                            ((IVideoADListener) adListener).onNoAD(new ADError("request adconfig failed"));
                        }
                    }
                }
            });
        }
    }

    /**
     * 判断是否应该请求广告接口
     */
    private boolean shouldRequestADConfig(String mid) {
        // Order: an unexpired config skips the request, then the minimum interval applies, then
        // the daily count, which is refused once it has reached the limit.
        boolean result = false;
        CloudController cloudController = CloudController.getCloudController();
        if (!AdConfigPreferenceHelper.isExpired(mid)) {
            if (LogUtil.isLogOn()) {
                LogUtil.d(this, mid + " 广告配置还没过期 不请求配置");
            }
        } else if (System.currentTimeMillis() - DayPreferenceHelper.getLastRequestTime(mid)
                <
                cloudController.getRequestInterval(mid)) {
            if (LogUtil.isLogOn()) {
                LogUtil.d(this, mid + " 请求频率过快 不请求配置");
            }
        } else {
            int requestCount = DayPreferenceHelper.getRequestCount(mid);
            LogUtil.d("","当前配置请求次数 "+requestCount+" 请求次数上限 "+cloudController.getRequestLimit(mid));
            // Example: with a limit of 3, requests are allowed at counts 0, 1 and 2 and refused at
            // 3.
            if (requestCount >= cloudController.getRequestLimit(mid)) {
                if (LogUtil.isLogOn()) {
                    LogUtil.d(this, mid + " 请求次数超限制 不请求配置");
                }
            } else {
                result = true;
            }
        }
        return result;
    }

    protected void loadCloudConfig() {
        // While the stored settings are unexpired, no request is made and CloudController keeps
        // the settings it already holds.
        if (!CloudConfigPreferenceHelper.isExpired()) {
            LogUtil.e("云控配置还没过期，不请求云控接口" + CloudConfigPreferenceHelper.getExpireTime());
        } else {
            //请求时带上配置版本
            int configVersion = CloudConfigPreferenceHelper.getConfigVersion();
            Call<CloudControllerConfigResult> configResultCall = HttpRetrofit.RetrofitHolder.getApiManager()
                    .getCloudConfig(HttpUrlManager.getCloudConfigUrl(), configVersion + "");
            configResultCall.enqueue(new Callback<CloudControllerConfigResult>() {
                @Override
                public void onResponse(Call<CloudControllerConfigResult> call,
                                       Response<CloudControllerConfigResult> response) {
                    if (response == null) {
                        onFailure(call, new Exception());
                        return;
                    }
                    CloudControllerConfigResult result = response.body();
                    if (!response.isSuccessful() || result == null) {
                        onFailure(call, new Exception());
                        return;
                    }
                    if (LogUtil.isLogOn()) {
                        LogUtil.e("请求云控配置接口成功");
                        LogUtil.json(new Gson().toJson(result));
                    }
                    CloudControllerConfig cloudController = result.config;
                    // A body without config changes nothing locally, including the stored expiry
                    // and save time.
                    if (cloudController != null) {
                        //初始化云控的配置
                        CloudController.getCloudController().initADConfig(cloudController);
                        //存在本地持久化文件里
                        CloudConfigPreferenceHelper.setCloudControllerConfig(new Gson().toJson(cloudController));
                        CloudConfigPreferenceHelper.setConfigVersion(result.config.v);
                        // expired is in seconds. The long literal keeps the multiplication in long
                        // arithmetic, so 3600 becomes 3600000 ms without int overflow for large
                        // values.
                        CloudConfigPreferenceHelper.setExpireTime(result.expired * 1000L);
                        CloudConfigPreferenceHelper.setSaveTime(System.currentTimeMillis());

                        //开关开启且本地无配置时，请求广告后台配置
                        if (cloudController.mid_onoff != null) {
                            // Each slot switched on (v equal to 1) that still has "{}" gets a
                            // config-only request with null activity, container and listener,
                            // which only stores the result. shouldRequestADConfig still applies
                            // its expiry, interval and count checks.
                            for (PV pv : cloudController.mid_onoff) {
                                if (pv.v == 1) {
                                    String adConfig = AdConfigPreferenceHelper.getAdConfig(pv.p);
                                    if ("{}".equals(adConfig)) {
                                        ADSlot adSlot = new ADSlot.Builder().setMid(pv.p).build();
                                        loadADConfig(null, null, adSlot, null);
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<CloudControllerConfigResult> call, Throwable t) {
                    // A failed cloud request is only logged, and the previous settings stay in
                    // effect.
                    LogUtil.e("请求云控配置接口失败 " + t.getMessage());
                }
            });
        }
    }
}
