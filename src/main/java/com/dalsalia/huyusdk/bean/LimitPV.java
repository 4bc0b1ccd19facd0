/*
 * Data holder for one limit entry: p names the entry and V nests the three counts. toString gives
 * compact log output such as {mr=10, mi=5, mc=2}.
 */
package com.dalsalia.huyusdk.bean;

/**
 * Daily limits for one mid: v.mr requests, v.mi shows, v.mc clicks.
 */
public class LimitPV {
    public String p;
    public V v;

    public static class V {
        public int mr, mi, mc;

        @Override
        public String toString() {
            return "{mr=" + mr + ", mi=" + mi + ", mc=" + mc + '}';
        }
    }

    @Override
    public String toString() {
        return "LimitPV{p=" + p + ", v=" + v + '}';
    }
}
