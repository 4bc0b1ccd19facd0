/*
 * Implements IFeedAD's priority, extra-map and timing methods so subclasses add only the display
 * side. Both time checks measure wall-clock time since the stored fetch time, which is 0 until
 * setFetchTime is called, so with no setter called both return true.
 */
package com.dalsalia.huyusdk.base.feed;

import java.util.Map;

/**
 * 对于比较通用的方法，可以在这里就实现，以后子类只需要完成自己的处理即可
 *
 */
public abstract class BaseFeedAD implements IFeedAD {

    private long mFetchTime;//广告拉取时间
    private long mExpireTime;//广告有效时长
    private int mPriority;
    private Map<String, Object> mExtra;

    @Override
    public int getPriority() {
        return mPriority;
    }

    @Override
    public void setPriority(int priority) {
        this.mPriority = priority;
    }

    @Override
    public void setFetchTime(long mFetchTime) {
        this.mFetchTime = mFetchTime;
    }

    @Override
    public void setExpireTime(long expireTime) {
        this.mExpireTime = expireTime;
    }

    @Override
    public boolean isExpired() {
        // Fetched at 1000 with expireTime 500, it reads expired from 1501 on.
        return System.currentTimeMillis() - mFetchTime > mExpireTime;
    }


    @Override
    public Map<String, Object> getExtra() {
        return mExtra;
    }

    @Override
    public void setExtra(Map<String, Object> extra) {
        mExtra = extra;
    }

    //是否缓存好了，是否超过3秒的时间间隔
    @Override
    public boolean isCached() {
        return (System.currentTimeMillis() - mFetchTime) > 3000;
    }

}
