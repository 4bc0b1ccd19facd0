/*
 * A flat pair of public fields, with toString for logs, e.g. PV{p=1001, v=1}.
 */
package com.dalsalia.huyusdk.bean;

/**
 * A cloud setting for one id: p is the mid (or sid), v the value.
 */
public class PV {
    public String p;
    public int v;

    @Override
    public String toString() {
        return "PV{p=" + p + ", v=" + v + '}';
    }
}
