// Stand-in for the Pangle ad SDK's ad manager (com.bytedance.sdk.openadsdk, not served by the registry).
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    TTAdManager() {
    }

    /**
     * The loader builds its placeholder ad views with this context.
     */
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
