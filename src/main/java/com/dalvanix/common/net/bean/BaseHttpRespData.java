/*
 * Generic reply envelope; its fields have only getters, so they are filled reflectively during
 * parsing, with data typed by T.
 */
package com.dalvanix.common.net.bean;

/**
 * 服务端响应：code 200 表示成功，msg 为说明，data 为数据
 */
public class BaseHttpRespData<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
