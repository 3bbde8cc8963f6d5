/*
 * Shared string constants: float window tags, broadcast names, keys for passing a video or image
 * URL, ad scene names, and keys for a web page's URL and title.
 */
package com.dalvanix.screen.config;

public class IuleConstant {
    /**
     * 友盟 key
     */
    public static final String UM_KEY = "YOUR_UMENG_APP_KEY";

    /**
     * Unlike the constants below, these three are not final, so any code can reassign them at
     * runtime.
     */
    public static String FLOAT_HOME = "float_home";
    public static String FLOAT_SETTING = "float_setting";
    public static String FLOAT_RECORD = "float_record";

    //广播
    public static final String BROADCAST_SCREENSHOT = "broadcast_screenshot";
    /**
     * Broadcast names for screenshot, record and close events.
     */
    public static final String BROADCAST_RECORD = "broadcast_record";
    public static final String BROADCAST_CLOSE = "broadcast_close";

    //通用传递
    public static final String VIDEO_URL = "video_url";
    public static final String IMAGE_URL = "image_url";


    //广告场景
    public static final String AD_SCENE_EXPRESS = "finish_window"; //完成结果页
    /**
     * Each scene value is the string on the right, which differs from the constant's name; for
     * example AD_SCENE_INTERSTITIAL is "lock_page".
     */
    public static final String AD_SCENE_INTERSTITIAL = "lock_page"; //锁屏结果页
    public static final String AD_SCENE_SPLASH = "splash"; //开屏页
    public static final String AD_SCENE_REWARD = "reward_window"; //激励视频广告


    public static final String WEB_URL = "url";
    public static final String WEB_TITLE = "title";
}
