/*
 * One statistics record for a stage of ad handling, filled through setters and turned into a JSON
 * object that StatController queues and uploads. The JSON keys are the literal strings in
 * getStatJsonObject, so renaming a field leaves the payload unchanged, but editing a key string
 * changes what the server receives.
 */
package com.dalsalia.huyusdk.core.stat;

import com.google.gson.JsonObject;

/**
 * 各个阶段统计状态
 */
public class ADStat implements IStat {
    /* 1广告配置，2广告加载，3广告显示,  4广告控制
    */
    private int type;
    /* 定义广告类别，3位数字，各平台公用
    */
    private int sid;
    /* 媒体ID
     */
    private int mid;
    /*广告位ID
     */
    private int pid;
    /* P1=10为开屏；
     P1=11为开屏聚合（个人理解好像没有）
     P1=20为激励视频；
     P1=21激励视频聚合。
     （仅广告类别type=1、2、3、4适用）
     */
    private String p1;
    /* 1成功
    2失败
     */
    private String p2;
    /**
     * 这个广告key所以上传的key需要和云控一致的
     */
    private String key;

    /**
     * 2g 3g 4g 5g wifi
     */
    private String net;
    /**
     * 最后一次请求云控配置的时间戳
     */
    private String cache_config;

    /**
     * 缓存广告状态，单个广告状态
     */
    private String cache_ad;

    @Override
    public JsonObject getStatJsonObject() {
        // Every field is always written, so the server sees all ten keys. Unset ints go out as 0,
        // and unset strings become JSON null through Gson's addProperty.
        JsonObject jsonObject = new JsonObject();
        // type has no default here, so a record whose setType was never called reports 0.
        jsonObject.addProperty("type", type);
        jsonObject.addProperty("sid", sid);
        jsonObject.addProperty("mid", mid);
        jsonObject.addProperty("pid", pid);
        jsonObject.addProperty("p1", p1);
        jsonObject.addProperty("p2", p2);
        jsonObject.addProperty("key", key);
        jsonObject.addProperty("net", net);
        jsonObject.addProperty("cache_config", cache_config);
        jsonObject.addProperty("cache_ad", cache_ad);
        return jsonObject;
    }

    /**
     * 1广告配置，2广告加载，3广告显示,  4广告控制
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }


    public void setP1(String p1) {
        this.p1 = p1;
    }

    /**
     * 1成功
     * 2失败
     */
    public void setP2(String p2) {
        this.p2 = p2;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * 2g 3g 4g 5g wifi
     */
    public void setNet(String net) {
        this.net = net;
    }

    public void setCache_config(String cache_config) {
        this.cache_config = cache_config;
    }

    public void setCache_ad(String cache_ad) {
        this.cache_ad = cache_ad;
    }

}
