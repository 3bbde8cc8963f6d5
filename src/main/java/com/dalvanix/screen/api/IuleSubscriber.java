/*
 * Adds a server-status check to Subscriber: when an item is a BaseHttpRespData whose code is not
 * 200, e.g. 401, it goes to onError(BaseHttpRespData), which logs code and msg, and onSuccess is
 * skipped.
 */
package com.dalvanix.screen.api;

import android.util.Log;

import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.Subscriber;

/**
 * 业务请求回调：服务端返回 code 不是 200 时走 onError(BaseHttpRespData)，否则 onSuccess
 */
public abstract class IuleSubscriber<T> extends Subscriber<T> {
    private static final String TAG = "IuleSubscriber";

    @Override
    @SuppressWarnings("unchecked")
    public void onNext(T t) {
        if (t instanceof BaseHttpRespData && ((BaseHttpRespData<?>) t).getCode() != 200) {
            onError((BaseHttpRespData<T>) t);
        } else {
            onSuccess(t);
        }
    }

    /**
     * 服务端返回错误
     */
    public void onError(BaseHttpRespData<T> baseHttpRespData) {
        // This is an overload, not the Throwable onError: transport failures still go through
        // Subscriber.onError and onFailed.
        Log.e(TAG, "onError: " + baseHttpRespData.getCode() + " " + baseHttpRespData.getMsg());
    }
}
