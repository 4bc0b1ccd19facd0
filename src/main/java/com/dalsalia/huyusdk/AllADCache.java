/*
 * Process-wide store shared by the ad loaders. One synchronized map holds loaded ad objects by
 * key. Another holds, for each request key, a priority queue of Priority entries whose head is the
 * best-ranked candidate. A single instance is created lazily through the holder-class idiom;
 * callers put ads and queues, peek the head to compare priorities, and remove entries.
 */
package com.dalsalia.huyusdk;

import android.support.annotation.NonNull;

import com.dalsalia.huyusdk.base.IADPriority;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;

class AllADCache {

    /**
     * Typed as ? super IADPriority so putAD can store ads, while getAD and removeAD cast back
     * unchecked to whatever subtype the caller asks for; a wrong type fails only where the result
     * is used.
     */
    private Map<String, ? super IADPriority> mCache;

    private Map<String, PriorityBlockingQueue<Priority>> mPriorityMap;

    private AllADCache() {
        mCache = Collections.synchronizedMap(new HashMap<String, Object>());
        mPriorityMap = Collections.synchronizedMap(new HashMap<String, PriorityBlockingQueue<Priority>>());
    }

    private static class InstanceHolder {
        static AllADCache allADCache = new AllADCache();
    }

    public static AllADCache getInstance() {
        return InstanceHolder.allADCache;
    }

    void putAD(String key, IADPriority ad) {
        mCache.put(key, ad);
    }

    <T extends IADPriority> T getAD(String key) {
        return (T) mCache.get(key);
    }

    <T extends IADPriority> T removeAD(String key) {
        return (T) mCache.remove(key);
    }

    void putPriority(String requestKey, PriorityBlockingQueue<Priority> priorityQueue) {
        mPriorityMap.put(requestKey, priorityQueue);
    }

    /**
     * Smaller levels rank higher, so Integer.MAX_VALUE stands for no candidate, and both a missing
     * queue and an empty one return it. Example: a queue holding levels 2 and 5 peeks 2.
     */
    int getMaxPriority(String requestKey) {
        PriorityBlockingQueue<Priority> priorityQueue = mPriorityMap.get(requestKey);
        if (priorityQueue == null) {
            return Integer.MAX_VALUE;
        }
        Priority priorityObj = priorityQueue.peek();
        if (priorityObj == null) {
            return Integer.MAX_VALUE;
        }
        return priorityObj.level;
    }

    Priority getMaxPriorityObj(String requestKey) {
        PriorityBlockingQueue<Priority> priorityQueue = mPriorityMap.get(requestKey);
        if (priorityQueue == null) {
            return null;
        }
        return priorityQueue.peek();
    }

    PriorityBlockingQueue<Priority> getPriority(String requestKey) {
        return mPriorityMap.get(requestKey);
    }

    /*
    优先级数字代表的级别 越小优先级越高
    自然 排序 队头是元素级别是最高的 权重小的元素入队列的时候
    排列再前面 所以队头元素是 最高的
     */
    public static class Priority implements Comparable<Priority> {

        public Priority(int level, String requestKey) {
            this.level = level;
            this.requestKey = requestKey;
        }

        int level;
        String requestKey;

        @Override
        public int compareTo(@NonNull Priority o) {
            // Ordering uses level only, while equals also compares requestKey.
            // PriorityBlockingQueue.remove matches by equals, so two entries with the same level
            // but different keys are told apart.
            return Integer.compare(level, o.level);
        }

        /**
         * 根据优先级和 requestKey 来标记优先级
         */
        @Override
        public boolean equals(Object obj) {
            boolean result = false;
            if (obj instanceof Priority) {
                Priority priority = (Priority) obj;
                result = this.level == priority.level && android.text.TextUtils.equals(this.requestKey, priority.requestKey);
            }
            return result;
        }
    }

    void remove(String requestKey, int priority, String adKey) {
        PriorityBlockingQueue<Priority> priorityQueue = getPriority(requestKey);
        if (priorityQueue != null) {
            // The removal target is built from priority and adKey, so an entry is removed only
            // when its level equals priority and its stored requestKey equals adKey. An unknown
            // requestKey does nothing.
            priorityQueue.remove(new Priority(priority, adKey));
        }
    }
}
