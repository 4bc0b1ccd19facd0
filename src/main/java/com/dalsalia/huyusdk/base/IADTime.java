/*
 * Time checks for a fetched ad: cache readiness, fetch time, lifetime, expiry.
 */
package com.dalsalia.huyusdk.base;

/**
 * 广告时间操作
 *
 */
public interface IADTime {

    boolean isCached();

    void setFetchTime(long fetchTime);

    void setExpireTime(long expireTime);

    boolean isExpired();
}
