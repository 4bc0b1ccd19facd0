package com.dalsalia.huyusdk.bean;

import java.util.List;

/**
 * Public fields are read directly. Each setting is a list of PV, PV2 or PV3 entries, and toString
 * prints all seven fields.
 */
public class CloudControllerConfig {
    public int v;
    public List<PV> mid_onoff, wait_time, impr_request, expire_time;
    public List<PV2> interval;
    public List<PV3> limit;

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
