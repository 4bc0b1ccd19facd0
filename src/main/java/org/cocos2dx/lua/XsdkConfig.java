/*
 * isUseUmengPush and isUseYaYa both return true, so both switches are always on.
 */
package org.cocos2dx.lua;

/**
 * The build's switches for the optional SDKs.
 */
public class XsdkConfig {
    public static boolean isUseUmengPush() {
        return true;
    }

    public static boolean isUseYaYa() {
        return true;
    }
}
