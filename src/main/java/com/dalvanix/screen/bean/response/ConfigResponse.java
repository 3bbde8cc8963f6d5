/*
 * Response with a version ID and a nested value of four link strings: privacy policy, user
 * agreement, feedback page and question center.
 */
package com.dalvanix.screen.bean.response;

public class ConfigResponse {
    public ConfigValue value;
    public String versionId;

    public class ConfigValue {
        /**
         * 隐私政策
         */
        public String userPrivate;
        /**
         * 用户协议
         */
        public String userProtocol;
        /**
         * 意见反馈页链接
         */
        public String feedback;
        /**
         * 问题中心
         */
        public String questionCenter;
    }
}
