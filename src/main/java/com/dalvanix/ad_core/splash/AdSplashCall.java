/*
 * Chainable splash ad request: each setter registers one callback and returns the call, then load
 * starts loading.
 */
package com.dalvanix.ad_core.splash;

import com.dalvanix.ad_core.base.Function1;

/**
 * 开屏广告调用，加载成功后通过回调返回AdSplashSource
 */
public interface AdSplashCall {

  AdSplashCall onAdLoad(Function1<AdSplashSource> callback);

  AdSplashCall onAdError(Function1<Error> callback);

  AdSplashCall onTimeout(Function1<Integer> callback);

  /**
   * 执行加载
   */
  void load();
}
