/*
 * Keeps per-slot ad rules from a server config as lookup maps keyed by slot id. The singleton is
 * created on first use and, if a saved config string exists, parses it with Gson and fills the
 * maps; initADConfig can be called again to replace them. The time getters turn the stored seconds
 * into milliseconds, and every getter falls back to a default for an unknown slot: 3 for wait
 * time, no expiry, zero intervals and Integer.MAX_VALUE for limits. Only midOn also requires that
 * a config has been loaded.
 */
package com.dalsalia.huyusdk.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dalsalia.huyusdk.bean.CloudControllerConfig;
import com.dalsalia.huyusdk.bean.PV;
import com.dalsalia.huyusdk.bean.IntervalPV;
import com.dalsalia.huyusdk.bean.LimitPV;
import com.dalsalia.huyusdk.sharedpreference.CloudConfigPreferenceHelper;

import java.util.HashMap;
import java.util.List;

/**
 * 广告云控制策略，根据服务器配置得出。
 */
public class CloudController {

    private HashMap<String, Integer> midOnOffMap = new HashMap<>();
    private boolean mHasInit;

    public static final long UNIT = 1;
    public static final int ON = 1;
    public static final int OFF = 0;
    private CloudController(){
        // Instance field initializers run before this body wherever they are written in the class,
        // so the maps declared further down already exist here.
        if (configExist()){
            CloudControllerConfig config = new Gson().fromJson(CloudConfigPreferenceHelper.getCloudControllerConfig(),CloudControllerConfig.class);
            initADConfig(config);
        }
    }

    public boolean configExist(){
        return !TextUtils.isEmpty(CloudConfigPreferenceHelper.getCloudControllerConfig());
    }

    /**
     * The holder builds the instance on first access under the JVM's class-initialization lock.
     */
    private static class InstanceHolder{
        private static CloudController cloudController = new CloudController();
    }

    private HashMap<String, Integer> waitTimeMap = new HashMap<>();
    private HashMap<String, Integer> expireTimeMap = new HashMap<>();
    private HashMap<String, Integer> requestIntervalMap = new HashMap<>();
    private HashMap<String, Integer> showIntervalMap = new HashMap<>();
    private HashMap<String, Integer> requestLimitMap = new HashMap<>();
    private HashMap<String, Integer> showLimitMap = new HashMap<>();
    private HashMap<String, Integer> clickLimitMap = new HashMap<>();



    public void initADConfig(CloudControllerConfig config){
        // Each map is cleared before its list is applied, so a missing list leaves it empty; when
        // a slot id appears twice, the last entry wins.
        midOnOffMap.clear();
        List<PV> onOffList = config.mid_onoff;
        if (onOffList != null){
            for (PV pv : onOffList) {
                midOnOffMap.put(pv.p,pv.v);
            }
        }

        waitTimeMap.clear();
        List<PV> waitTimeList = config.wait_time;
        if (waitTimeList != null){
            for (PV pv : waitTimeList) {
                waitTimeMap.put(pv.p,pv.v);
            }
        }


        //设置广告过期时间
        expireTimeMap.clear();
        List<PV> expireTimeList = config.expire_time;
        if (expireTimeList != null){
            for (PV pv : expireTimeList) {
                expireTimeMap.put(pv.p,pv.v);
            }
        }

        //设置广告间隔
        requestIntervalMap.clear();
        showIntervalMap.clear();
        List<IntervalPV> intervalList = config.interval;
        if (intervalList != null){
            for (IntervalPV interval : intervalList) {
                // An interval entry whose v is null throws a NullPointerException here, leaving
                // the later maps unfilled and mHasInit unchanged.
                requestIntervalMap.put(interval.p,interval.v.mr);
                showIntervalMap.put(interval.p,interval.v.mi);
            }
        }

        //设置广告最大次数
        requestLimitMap.clear();
        showLimitMap.clear();
        clickLimitMap.clear();
        List<LimitPV> limitList = config.limit;
        if (limitList != null){
            for (LimitPV limit : limitList) {
                requestLimitMap.put(limit.p,limit.v.mr);
                showLimitMap.put(limit.p,limit.v.mi);
                clickLimitMap.put(limit.p,limit.v.mc);
            }
        }

        // Only midOn checks this flag; the other getters just read the maps.
        mHasInit = true;
    }

    public static CloudController getCloudController(){
        return InstanceHolder.cloudController;
    }



    public boolean midOn(String midId){
        boolean midOn = false;
        if (mHasInit){
            Integer value = midOnOffMap.get(midId);
            if (value != null){
                // Only a value of exactly 1 counts as on; a missing slot, or any other value, is
                // off.
                midOn = value == ON;
            }
        }
        return midOn;
    }


    /**
     * 获取广告等待时间
     * @return 未配置时默认为3
     */
    public int getWaitTime(String midId){
        Integer time = waitTimeMap.get(midId);
        return time == null ? 3 : time;
    }

    /**
     * 获取广告过期时间
     * @return 单位毫秒
     */
    public long getExpireTime(String midId){
        Integer expireTime = expireTimeMap.get(midId);
        // The long cast comes before the multiply, so 30 becomes 30000 ms without int overflow; an
        // unknown slot never expires.
        return expireTime == null ?  Long.MAX_VALUE :  (long)expireTime * 1000 * UNIT;
    }


    /**
     * 获取请求广告时间间隔
     * @return 单位毫秒，默认为0，表示没有广告间隔。
     */
    public long getRequestInterval(String midId){
        Integer interval = requestIntervalMap.get(midId);
        // 0 means no minimum gap between requests; 5 gives 5000 ms.
        return interval == null ? 0 :  (long)interval * 1000 * UNIT;
    }

    /**
     * 获取展示广告间隔
     * @return 单位毫秒，默认为0，表示没有展示广告间隔。
     */
    public long getShowInterval(String midId){
        Integer interval = showIntervalMap.get(midId);
        return interval == null ? 0 :  (long)interval * 1000 * UNIT;
    }

    /**
     * 获取请求广告最大请求次数
     * @return 默认为最大值
     */
    public int getRequestLimit(String midId){
        Integer requestLimit = requestLimitMap.get(midId);
        // An unknown slot has effectively no limit.
        return requestLimit == null ? Integer.MAX_VALUE :  requestLimit;
    }

    /**
     * 获取展示广告最大展示次数
     * @return 默认为最大值
     */
    public int getShowLimit(String midId){
        Integer showLimit = showLimitMap.get(midId);
        return showLimit == null ? Integer.MAX_VALUE :  showLimit;
    }

    /**
     * 获取广告点击最大次数
     * @return 默认为最大值
     */
    public int getClickLimit(String midId){
        Integer clickLimit = clickLimitMap.get(midId);
        return clickLimit == null ? Integer.MAX_VALUE :  clickLimit;
    }

}
