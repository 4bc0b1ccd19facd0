/*
 * Lets an ad carry an int priority that callers read and change.
 */
package com.dalsalia.huyusdk.base;

/**
 * 广告优先级
 *
 */
public interface IADPriority {
    int getPriority();

    void setPriority(int priority);
}
