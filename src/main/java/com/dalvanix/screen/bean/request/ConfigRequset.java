/*
 * Request body with the app's channel, read from the device utility when each instance is created,
 * and a fixed version string.
 */
package com.dalvanix.screen.bean.request;

import com.dalvanix.common.utils.DeviceInfoUtil;
import com.dalvanix.screen.App;

public class ConfigRequset {

    /**
     * 渠道
     */
    public String channel = DeviceInfoUtil.getInstance().getChannel(App.getContext());
    /**
     * 当前版本号
     */
    public String version = "1.1.0";
}
