/*
 * Holds two public fields that are set directly, with no methods or checks.
 */
package com.dalsalia.huyusdk.bean;

/**
 * Cloud config response: the config and how long it stays valid, in seconds.
 */
public class CloudControllerConfigResult {
    public int expired;
    public CloudControllerConfig config;
}
