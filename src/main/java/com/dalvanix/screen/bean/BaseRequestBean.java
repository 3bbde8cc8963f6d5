/*
 * Common request fields: OS type, channel, app version strings and device details, all filled in
 * by field initializers each time an instance is constructed.
 */
package com.dalvanix.screen.bean;

import android.os.Build;
import android.provider.Settings;

import com.dalvanix.common.utils.DeviceInfoUtil;
import com.dalvanix.screen.App;

import java.io.Serializable;

public class BaseRequestBean implements Serializable {
    private String deviceType = "android"; // 设备系统类型
    private String channel = DeviceInfoUtil.getInstance().getChannel(App.getContext()); // 包渠道
    /**
     * Initializers run in declaration order, so channel is already set when place copies it.
     */
    private String place = channel; // 渠道标识
    private String version = "1.1.0"; // 版本
    private String brand = DeviceInfoUtil.getInstance().getPhoneBRAND(); // 品牌
    private String deviceModel = DeviceInfoUtil.getInstance().getPhoneModel(); // 型号
    private String device = DeviceInfoUtil.getInstance().getSystemDevice(); // 主板名称
    private String deviceId = Settings.System.getString(App.getContext().getContentResolver(), Settings.Secure.ANDROID_ID); //安卓手机唯一标识
    private String fingerprint = Build.FINGERPRINT; // 唯一标识符
    /**
     * Build.TIME is the system build time in milliseconds, turned into a string.
     */
    private String time = Build.TIME + ""; // 编译时间
    private String serial = Build.SERIAL; // 硬件序列号
    private String hardware = Build.HARDWARE; // 硬件名称
    /**
     * The version values are fixed literals, not read from the installed package.
     */
    private String versionCode = "110";
    private String versionName = "1.1.0";
}
