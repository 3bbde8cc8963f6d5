/*
 * Single-argument callback with no result, used for every call's listeners.
 */
package com.dalvanix.ad_core.base;

public interface Function1<T> {
    void invoke(T value);
}
