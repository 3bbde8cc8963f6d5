/*
 * Two-argument callback with no result, the paired-value form of Function1.
 */
package com.dalvanix.ad_core.base;

public interface Function2<T, V> {
    void invoke(T v1, V v2);
}
