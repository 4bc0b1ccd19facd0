/*
 * A plain holder with public fields and no checks. toString lists all five fields in the order
 * they are declared, so a new field has to be added there as well.
 */
package com.quavatro.ingkee.sdkplugin.entity;

/**
 * The host's signed-in user, handed to the plugin.
 */
public class InkeUserInfo {
    public String openid;
    public String token;
    public String nickname;
    public int sex;
    public String portrait;

    @Override
    public String toString() {
        return "InkeUserInfo{openid=" + openid + ", token=" + token + ", nickname=" + nickname
                + ", sex=" + sex + ", portrait=" + portrait + "}";
    }
}
