/*
 * Version update response that extends the common HTTP response base. Its value gives a version
 * code, content text, a download URL, a version ID and an int force-update flag.
 */
package com.dalvanix.screen.bean.response;

import com.dalvanix.common.net.bean.BaseHttpRespData;

public class VersionUpdateResponse extends BaseHttpRespData {

    public String versionId;
    public VersionInfo value;

    public class VersionInfo {
        public int code;
        public String content;
        public String downloadUrl;
        public String versionId;
        /**
         * 是否强制升级
         */
        public int isForce;
    }
}
