/*
 * Lists the source ids the SDK accepts and maps each one to the fully qualified name of the loader
 * class that serves it. isSdkValid checks an SdkSource against that list and against its key.
 */
package com.dalsalia.huyusdk.utils;

import android.text.TextUtils;

import com.dalsalia.huyusdk.Constants;
import com.dalsalia.huyusdk.bean.SdkSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 第三方广告渠道常量配置，内部包含渠道的类名以及渠道sid
 */
public class ThirdADSdk {
    public static final int TENCENT_SPLASH_SID = 1; //腾讯开屏广告Sid
    public static final int BYTEDANCE_SPLASH_SID = 3; //字节开屏广告Sid
    public static final int BYTEDANCE_VIDEO_SID = 5; //字节激励视频广告Sid
    public static final int BYTEDANCE_REAL_SPLASH_SID = 7; //字节真实开屏广告Sid

    public static ArrayList<Integer> VALID_SID = new ArrayList<>();

    //SID和类名的映射
    public static Map<Integer,String> SID_MAP = new HashMap<>();

    static {
        VALID_SID.add(TENCENT_SPLASH_SID);
        VALID_SID.add(BYTEDANCE_SPLASH_SID);
        VALID_SID.add(BYTEDANCE_VIDEO_SID);
        VALID_SID.add(BYTEDANCE_REAL_SPLASH_SID);

        SID_MAP.put(TENCENT_SPLASH_SID,"com.dalsalia.huyusdk.tencent.splash.TencentSplashADLoader");
        SID_MAP.put(BYTEDANCE_SPLASH_SID,"com.dalsalia.huyusdk.bytedance.splash.ByteDanceSplashADLoader");
        SID_MAP.put(BYTEDANCE_VIDEO_SID,"com.dalsalia.huyusdk.bytedance.video.ByteDanceVideoADLoader");
        SID_MAP.put(BYTEDANCE_REAL_SPLASH_SID,"com.dalsalia.huyusdk.bytedance.splash.RealSplashADLoader");
    }

    /**
     * 判断sdk是否可用
     */
    public static boolean isSdkValid(SdkSource sdkSource){
        // The id must be listed and the key non-empty. Because split drops trailing empty strings,
        // a key made only of separator matches gives length 0 and fails.
        return VALID_SID.contains(sdkSource.sid) && !TextUtils.isEmpty(sdkSource.key) && sdkSource.key.split(Constants.SPLIT_LINE).length != 0 ;
    }
}
