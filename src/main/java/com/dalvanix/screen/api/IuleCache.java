/*
 * Eagerly created singleton holding one ConfigResponse in a plain field: null until
 * setConfigResponse is called and not synchronised, so readers must tolerate null.
 */
package com.dalvanix.screen.api;

import com.dalvanix.screen.bean.response.ConfigResponse;

/**
 * 内存缓存：启动时请求到的全局配置
 */
public class IuleCache {
    private static final IuleCache ourInstance = new IuleCache();
    private ConfigResponse configResponse;

    public static IuleCache getInstance() {
        return ourInstance;
    }

    private IuleCache() {
    }

    public ConfigResponse getConfigResponse() {
        return configResponse;
    }

    public void setConfigResponse(ConfigResponse configResponse) {
        this.configResponse = configResponse;
    }
}
