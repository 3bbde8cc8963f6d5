/*
 * Login response that holds a single token string.
 */
package com.dalvanix.screen.bean.response;

public class LoginUserResponse {
    public String token;
}
