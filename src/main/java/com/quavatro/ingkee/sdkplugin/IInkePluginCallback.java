package com.quavatro.ingkee.sdkplugin;

import com.quavatro.ingkee.sdkplugin.entity.InkeUserInfo;

/**
 * 宿主调用sdk回调
 */
public interface IInkePluginCallback {
    /**
     * sdk登陆成功之后返回
     */
    void dealLogin(InkeUserInfo user);

    /**
     * sdk支付完成之后返回
     */
    void dealPay(String payinfo, boolean success);

    /**
     * 平台推送消息回调
     *
     * @param push
     */
    void dealPush(String push);

    /**
     * 平台设置玩具钻数量的回调
     */
    void setXlGlod(int gold);
}
