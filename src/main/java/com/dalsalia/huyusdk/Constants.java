/*
 * Holds shared string constants for the ad SDK: separators, app credentials and slot ids,
 * including splash slot 1 and video slot 3.
 */
package com.dalsalia.huyusdk;

public class Constants {


    /**
     * Each pipe is escaped, so as a regular expression this matches three literal pipe characters.
     */
    public static final String SPLIT_LINE = "\\|\\|\\|";
    // 腾讯优量汇
    public static final String GDT_APPID = "YOUR_GDT_APP_ID";
    public static final String GDT_FEED_ID = "YOUR_GDT_FEED_ID";

    public static final String APP_ID = "1";
    public static final String APP_KEY = "YOUR_APP_KEY";

    /**
     * 开屏 id
     */
    public static final String SPLASH_MID = "1";
    /**
     * 视频id
     */
    public static final String VIDEO_MID = "3";


    public static final String SPLIT_LINE2 = "姜";


    // 头条
    public static final String TOU_TIAO_APPID = "YOUR_TOU_TIAO_APP_ID";
    public static final String TOU_TIAO_FEED_ID = "YOUR_TOU_TIAO_FEED_ID";
    public static final String TOU_TIAO_VIDEO_ID = "YOUR_TOU_TIAO_VIDEO_ID";
}
