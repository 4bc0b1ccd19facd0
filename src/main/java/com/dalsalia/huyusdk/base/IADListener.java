package com.dalsalia.huyusdk.base;

/**
 * 广告行为监听器，包括展示，点击
 *
 */
public interface IADListener {
}
