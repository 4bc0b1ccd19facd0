package com.dalsalia.huyusdk.bean;

import java.util.List;

/**
 * Public fields are read directly. Each setting is a list of PV, IntervalPV or LimitPV entries, and
 * toString prints all seven fields.
 */
public class CloudControllerConfig {
    public int v;
    public List<PV> mid_onoff, wait_time, impr_request, expire_time;
    public List<IntervalPV> interval;
    public List<LimitPV> limit;

    @Override
    public String toString() {
        return "CloudControllerConfig{" +
                "v=" + v +
                ", mid_onoff=" + mid_onoff +
                ", interval=" + interval +
                ", limit=" + limit +
                ", wait_time=" + wait_time +
                ", impr_request=" + impr_request +
                ", expire_time=" + expire_time +
                '}';
    }
}
