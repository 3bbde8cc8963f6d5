/*
 * Response whose value holds an interstitial time interval and an int flag for whether it is
 * shown.
 */
package com.dalvanix.screen.bean.response;

public class InterstitialConfigResponse {

    public InterstitialConfig value;

    public class InterstitialConfig {
        /**
         * 时间间隔
         */
        public int interstitialTime;

        /**
         * 是否开启
         */
        public int isShow;
    }


}
