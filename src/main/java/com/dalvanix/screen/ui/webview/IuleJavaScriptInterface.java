/*
 * Methods that page JavaScript can call, registered by CommonWebViewActivity under the name
 * "kqhb". They return device, channel and version details, and hand out the stored login token
 * only to pages that isTrustedPage accepts. One method lets the page close the hosting activity.
 */
package com.dalvanix.screen.ui.webview;

import android.webkit.JavascriptInterface;

import com.dalvanix.common.utils.DeviceInfoUtil;
import com.dalvanix.common.utils.ToastUtil;
import com.dalvanix.screen.uitl.SPUtil;

public class IuleJavaScriptInterface {

    private CommonWebViewActivity mCommonWebViewActivity;

    public IuleJavaScriptInterface(CommonWebViewActivity mCommonWebViewActivity) {
        this.mCommonWebViewActivity = mCommonWebViewActivity;
    }

    /**
     * 获取登录的token
     *
     * @return 返回登录的token，其他网站的页面得到null
     */
    @JavascriptInterface
    public String getUid() {
        // Pages not served from the configured API server get null, and a trusted page also gets
        // null when no token has been stored.
        return mCommonWebViewActivity.isTrustedPage() ? SPUtil.get().getToken() : null;
    }

    /**
     * 获取设备信息
     *
     * @return 返回设备信息
     */
    @JavascriptInterface
    public String getDeviceInfo() {
        return DeviceInfoUtil.getInstance().getPhoneModel();
    }

    /**
     * 获取渠道号
     *
     * @return 返回渠道号
     */
    @JavascriptInterface
    public String getChannel() {
        return DeviceInfoUtil.getInstance().getChannel(mCommonWebViewActivity);
    }

    /**
     * 获取应用的版本信息
     *
     * @return 返回版本信息
     */
    @JavascriptInterface
    public String getVersionInfo() {
        return "1.1.0";
    }

    @JavascriptInterface
    public String ensure() {
        // Shows a thank-you toast, closes the hosting activity and returns "ok" to the script.
        ToastUtil.makeText(mCommonWebViewActivity, "感谢您的建议").show();
        mCommonWebViewActivity.finish();
        return "ok";
    }
}
