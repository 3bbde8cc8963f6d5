/*
 * Read-only holder for one ad slot's settings: platform, scene, type, code and app ids, counts,
 * user id and display sizes. It has no setters and no constructor arguments, so its fields change
 * only through reflection, such as a JSON converter filling them from a server reply; otherwise
 * strings stay null and ints stay 0.
 */
package com.dalvanix.ad_core.base;

/**
 * 广告位配置，由服务端 adConfig 下发
 */
public class AdSlotModel {
    private String platform;
    private String adScene;
    private String adType;
    private String codeId;
    private String appId;
    private String appName;
    private int adCount;
    private int amount;
    private String userId;
    private int orientation;
    private int expressWidth;
    private int expressHeight;

    public String getPlatform() {
        return platform;
    }

    public String getAdScene() {
        return adScene;
    }

    public String getAdType() {
        return adType;
    }

    public String getCodeId() {
        return codeId;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public int getAdCount() {
        return adCount;
    }

    public int getAmount() {
        return amount;
    }

    public String getUserId() {
        return userId;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getExpressWidth() {
        return expressWidth;
    }

    public int getExpressHeight() {
        return expressHeight;
    }

    @Override
    public String toString() {
        // Builds a debug string with string fields inside single quotes and ints bare, so an unset
        // platform shows as platform='null' and an unset adCount as adCount=0.
        return "AdSlotModel{" +
                "platform='" + platform + '\'' +
                ", adScene='" + adScene + '\'' +
                ", adType='" + adType + '\'' +
                ", codeId='" + codeId + '\'' +
                ", appId='" + appId + '\'' +
                ", appName='" + appName + '\'' +
                ", adCount=" + adCount +
                ", amount=" + amount +
                ", userId='" + userId + '\'' +
                ", orientation=" + orientation +
                ", expressWidth=" + expressWidth +
                ", expressHeight=" + expressHeight +
                '}';
    }
}
