// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk, not served by the registry): the SDK's entry
// point. It keeps the config it is given and hands out the one ad manager.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static final TTAdManager sManager = new TTAdManager();
    private static Context sContext;
    private static TTAdConfig sConfig;

    public static TTAdManager init(Context context, TTAdConfig config) {
        sContext = context;
        sConfig = config;
        return sManager;
    }

    public static TTAdManager getAdManager() {
        return sManager;
    }
}
