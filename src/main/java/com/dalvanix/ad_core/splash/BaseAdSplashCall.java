/*
 * Stores the three splash callbacks in protected fields for subclasses to invoke. Each setter
 * replaces any earlier callback and returns this so calls chain. load is left to subclasses.
 */
package com.dalvanix.ad_core.splash;

import com.dalvanix.ad_core.base.Function1;

public abstract class BaseAdSplashCall implements AdSplashCall {

  protected Function1<Error> onErrorCallback;
  protected Function1<Integer> onTimeoutCallback;
  protected Function1<AdSplashSource> onLoadCallback;

  public AdSplashCall onAdError(Function1<Error> callback){
    this.onErrorCallback =callback;
    return this;
  }

  @Override
  public AdSplashCall onAdLoad(Function1<AdSplashSource> callback) {
    this.onLoadCallback =callback;
    return this;
  }


  public AdSplashCall onTimeout(Function1<Integer> callback) {
    this.onTimeoutCallback =callback;
    return this;
  }

}
