/*
 * Observer base that forwards each onNext item to onSuccess and each error to onFailed, logging
 * the error only when onFailed returns false; subscription and completion are ignored, so the
 * Disposable is not kept.
 */
package com.dalvanix.common.net.rxjava;

import android.util.Log;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 请求回调：onSuccess 收到数据，onFailed 请求失败（返回 true 表示已处理）
 */
public abstract class Subscriber<T> implements Observer<T> {
    private static final String TAG = "Subscriber";

    public abstract void onSuccess(T data);

    public abstract boolean onFailed(Throwable e);

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        if (!onFailed(e)) {
            Log.e(TAG, "onError: ", e);
        }
    }

    @Override
    public void onComplete() {
    }
}
