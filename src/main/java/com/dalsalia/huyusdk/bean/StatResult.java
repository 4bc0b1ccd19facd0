/*
 * Holds one public field that is set directly, with no methods or checks.
 */
package com.dalsalia.huyusdk.bean;

/**
 * Stat upload response; result 1 means accepted.
 */
public class StatResult {
    public int result;
}
