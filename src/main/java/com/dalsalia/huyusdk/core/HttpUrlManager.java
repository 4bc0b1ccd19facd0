/*
 * Supplies the full endpoint URLs passed to HttpRetrofit's @Url parameters. Each getter always
 * returns the online constant for its endpoint: cloud config, ad config or statistics upload.
 */
package com.dalsalia.huyusdk.core;

public class HttpUrlManager {

    private static final String ONLINE_CLOUD_CONFIG = "http://a.ads.example/conf/index";
    private static final String ONLINE_AD_CONFIG = "http://a.ads.example/ads/index";
    private static final String ONLINE_STATISTICS = "http://l.ads.example/stat/index";
    private static final String DEBUG_CLOUD_CONFIG = "http://203.0.113.1:8081/conf/index";
    private static final String DEBUG_AD_CONFIG = "http://203.0.113.1:8081/ads/index";
    private static final String DEBUG_STATISTICS = "http://203.0.113.1:8081/stat/index";


    public static String getCloudConfigUrl() {
        return ONLINE_CLOUD_CONFIG;
    }

    public static String getADConfigUrl() {
        return ONLINE_AD_CONFIG;
    }

    public static String getStatisticsUrl() {
        return ONLINE_STATISTICS;
    }

}
