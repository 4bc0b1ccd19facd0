/*
 * Data holder for one interval entry: p names the entry and V nests the two values. toString gives
 * compact log output such as {mr=30, mi=60}.
 */
package com.dalsalia.huyusdk.bean;

/**
 * Intervals for one mid in seconds: v.mr between requests, v.mi between shows.
 */
public class IntervalPV {
    public String p;
    public V v;

    public static class V {
        public int mr, mi;

        @Override
        public String toString() {
            return "{mr=" + mr + ", mi=" + mi + '}';
        }
    }

    @Override
    public String toString() {
        return "IntervalPV{p=" + p + ", v=" + v + '}';
    }
}
