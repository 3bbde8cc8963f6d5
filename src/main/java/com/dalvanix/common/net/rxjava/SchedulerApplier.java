/*
 * Transformer for compose() that subscribes upstream work on the IO scheduler and delivers items,
 * errors and completion on the Android main thread, so the callbacks may touch views.
 */
package com.dalvanix.common.net.rxjava;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SchedulerApplier {

    /**
     * 子线程请求，主线程回调
     */
    public static <T> ObservableTransformer<T, T> DefaultSchedulers() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
