package com.dalvanix.ad_core.splash;

public class AdSplashCallAdapter extends BaseAdSplashCall {

  private AdSplashCall mCall;

  /**
   * Delegates to the wrapped call, and does nothing until setCall supplies one.
   */
  @Override
  public void load() {
    if (mCall != null) {
      mCall.load();
    }
  }

 public void setCall(AdSplashCall call) {
    this.mCall  = call;
  }

  /**
   * 将错误回调出去
   * @param error 错误信息
   */
  public void didAdError(Error error) {
     // Nothing happens when no error callback was registered.
     if(onErrorCallback!=null){
       onErrorCallback.invoke(error);
     }
  }


  public void didAdLoad(AdSplashSource source) {
    if(onLoadCallback!=null){
      onLoadCallback.invoke(source);
    }
  }
}
