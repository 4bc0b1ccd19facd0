/*
 * Statistics record for a config or load request, carrying media id, error code, network type and
 * time. type starts at 1 and has no setter, so records from this class always report type 1.
 */
package com.dalsalia.huyusdk.core.stat;

import com.google.gson.JsonObject;

/**
 * 各个阶段统计状态
 */
public class RequestStat implements IStat {
    /* 1广告配置，2广告加载
     */
    private int type = 1;

    /* 媒体ID
     */
    private int mid;


    /*错误code
     */
    private String error_code;

    /* 2g 3g 4g 5g wifi
     */
    private String net;

    private String time;


    @Override
    public JsonObject getStatJsonObject() {
        // All five keys are always present; unset strings are written as JSON null and an unset
        // mid as 0.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("type", type);
        jsonObject.addProperty("mid", mid);
        jsonObject.addProperty("error_code", error_code);
        jsonObject.addProperty("net", net);
        jsonObject.addProperty("time", time);
        return jsonObject;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }


    /**
     * 错误 code
     */

    public void setErrorCode(String error_code) {
        this.error_code = error_code;
    }

    /**
     * 2g 3g 4g 5g wifi
     */
    public void setNet(String net) {
        this.net = net;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
