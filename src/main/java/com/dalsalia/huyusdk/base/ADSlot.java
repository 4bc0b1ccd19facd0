/*
 * Holds one ad request's settings: app credentials, the slot's code id and mid, image size, ad
 * count, reward and orientation. Slots have no setters once made, and the private constructor
 * leaves the nested Builder as the only way to create one; its build() copies each builder field
 * across. getBuilder() goes the other way, seeding a new Builder from an existing slot so a caller
 * can change a few settings and build a second slot. The static getPosition maps an ad type
 * constant to a number and shares no state with instances.
 */
package com.dalsalia.huyusdk.base;

public class ADSlot {

    public static final int TYPE_BANNER = 1;//横幅广告，展示在页面的横幅部分。
    public static final int TYPE_INTERACTION_AD = 2;//插屏类型的广告。
    public static final int TYPE_SPLASH = 3;//开屏类型的广告。
    public static final int TYPE_CACHED_SPLASH = 4;//预缓存开屏广告。
    public static final int TYPE_FEED = 5;//信息流类型（包括原生feed广告和视频流）广告。
    public static final int TYPE_REWARD_VIDEO = 7;// 激励视频
    /**
     * Static and mutable, so one value is shared by every slot in the process; neither the Builder
     * nor getBuilder carries it.
     */
    public static boolean cache = false;//是否预加载
    private String codeId;//广告位id（应用内唯一）
    private String mId;//代码位 模板
    private String userID;//穿山甲传 用于标识用户唯一Id，非必传
    private String appId,appKey, appName;//广告appkey
    private int imageAcceptedWidth;//代码位期望的图片的大小。(因为要适配宽高比导致的拉伸现象) 单位dp 非必传
    private int imageAcceptedHeight;//代码位期望的图片的大小。(因为要适配宽高比导致的拉伸现象) 单位dp 非必传
    private boolean supportDeepLink;//是否支持deeplink
    private int adCount;//请求的广告数量
    private int rewardAmount;//激励视频广告的奖励的数量非必传
    private String rewardName;//激励视频广告的奖励的名称 非必传
    private String mediaExtra;//额外字段
    private boolean showTick;
    /**
     * The default of 2 does not survive build(), which always copies the builder's orientation,
     * and that starts at 0 unless setOrientation is called.
     */
    private int orientation = 2;//屏幕方向


    /**
     * Private so slots can only come from Builder.build().
     */
    private ADSlot() {
    }

    //库位置
    public static int getPosition(int type) {
        // Starts at 1 so any type without a case, such as TYPE_FEED (5) or an unknown value,
        // returns 1; TYPE_BANNER gives 3, TYPE_INTERACTION_AD gives 4, and both splash types and
        // TYPE_REWARD_VIDEO share 5.
        int result = 1;
        switch (type) {
            case TYPE_BANNER:
                result = 3;
                break;
            case TYPE_INTERACTION_AD:
                result = 4;
                break;
            case TYPE_SPLASH:
            case TYPE_CACHED_SPLASH:
            case TYPE_REWARD_VIDEO:
                result = 5;
                break;
        }
        return result;
    }

    public String getCodeId() {
        return codeId;
    }

    public String getAppId() {
        return appId;
    }

    public String getmId() {
        return mId;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getImgAcceptedWidth() {
        return imageAcceptedWidth;
    }

    public int getImgAcceptedHeight() {
        return imageAcceptedHeight;
    }

    public boolean isSupportDeepLink() {
        return supportDeepLink;
    }

    public int getAdCount() {
        return adCount;
    }

    public String getRewardName() {
        return rewardName;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    public String getMediaExtra() {
        return mediaExtra;
    }

    public String getUserID() {
        return userID;
    }

    public int getOrientation() {
        return orientation;
    }

    public String getAppName() {
        return appName;
    }

    public boolean showTick() {
        return showTick;
    }

    /**
     * Copies all fifteen instance fields into a new Builder, so calling build() on it unchanged
     * yields a separate slot with the same values, and later setter calls never touch this one.
     */
    public Builder getBuilder() {
        Builder builder = new Builder();
        builder.setAppId(appId);
        builder.setCodeId(codeId);
        builder.setAppName(appName);
        builder.setAdCount(adCount);
        builder.setImageAcceptedSize(imageAcceptedWidth, imageAcceptedHeight);
        builder.setMediaExtra(mediaExtra);
        builder.setOrientation(orientation);
        builder.setRewardAmount(rewardAmount);
        builder.setRewardName(rewardName);
        builder.setSupportDeepLink(supportDeepLink);
        builder.setUserID(userID);
        builder.setAppKey(appKey);
        builder.setMid(mId);
        builder.setShowTick(showTick);
        return builder;
    }

    /**
     * Setters return this for chaining; fields left unset keep Java defaults (null, 0, false)
     * except adCount.
     */
    public static class Builder {
        private String codeId;
        private String userID;
        private String appId, appKey, appName;
        private String mid;
        private boolean showTick;
        private int imageAcceptedWidth, imageAcceptedHeight;
        /**
         * One ad is requested when setAdCount is never called.
         */
        private int adCount = 1;
        private int rewardAmount;
        private String rewardName;
        private String mediaExtra;
        private int orientation;
        private boolean supportDeepLink;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        //设置穿山甲代码位mid
        public Builder setMid(String mid) {
            this.mid = mid;
            return this;
        }

        public Builder setShowTick(boolean showTick) {
            this.showTick = showTick;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        /**
         * Width and height are set together; passing 0 for both gives the same slot as never
         * calling this.
         */
        public Builder setImageAcceptedSize(int width, int height) {
            this.imageAcceptedWidth = width;
            this.imageAcceptedHeight = height;
            return this;
        }

        public Builder setSupportDeepLink(boolean supportDeepLink) {
            this.supportDeepLink = supportDeepLink;
            return this;
        }

        public Builder setAdCount(int count) {
            this.adCount = count;
            return this;
        }

        public Builder setRewardName(String rewardName) {
            this.rewardName = rewardName;
            return this;
        }

        public Builder setRewardAmount(int rewardAmount) {
            this.rewardAmount = rewardAmount;
            return this;
        }

        public Builder setMediaExtra(String mediaExtra) {
            this.mediaExtra = mediaExtra;
            return this;
        }

        public Builder setUserID(String userID) {
            this.userID = userID;
            return this;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        /**
         * Each call makes a new slot from the builder's current values, so one builder can produce
         * several slots, and changes made after build() do not reach slots already built.
         */
        public ADSlot build() {
            ADSlot adSlot = new ADSlot();
            adSlot.appId = this.appId;
            adSlot.appName = this.appName;
            adSlot.codeId = this.codeId;
            adSlot.adCount = this.adCount;
            adSlot.supportDeepLink = this.supportDeepLink;
            adSlot.imageAcceptedWidth = this.imageAcceptedWidth;
            adSlot.imageAcceptedHeight = this.imageAcceptedHeight;
            adSlot.rewardName = this.rewardName;
            adSlot.rewardAmount = this.rewardAmount;
            adSlot.mediaExtra = this.mediaExtra;
            adSlot.userID = this.userID;
            adSlot.orientation = this.orientation;
            adSlot.appKey = this.appKey;
            // The builder's mid lands in mId, which getmId() returns.
            adSlot.mId = this.mid;
            adSlot.showTick = this.showTick;
            return adSlot;
        }
    }
}
