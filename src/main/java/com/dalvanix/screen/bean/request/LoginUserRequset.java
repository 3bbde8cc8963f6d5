/*
 * Login request that adds no fields to the shared base request bean.
 */
package com.dalvanix.screen.bean.request;

import com.dalvanix.screen.bean.BaseRequestBean;

public class LoginUserRequset extends BaseRequestBean {
}
