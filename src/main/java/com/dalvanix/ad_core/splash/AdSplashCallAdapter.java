package com.dalvanix.ad_core.splash;

public class AdSplashCallAdapter extends BaseAdSplashCall {

  private AdSplashCall mCall;
  private Error mError;

  /**
   * Delegates to the wrapped call. Without one, an error found before the callbacks were set is
   * delivered now.
   */
  @Override
  public void load() {
    if (mCall != null) {
      mCall.load();
    } else if (mError != null) {
      didAdError(mError);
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
     mError = error;
     if(onErrorCallback!=null){
       onErrorCallback.invoke(error);
     }
  }


  public void didAdTimeout(Integer time) {
    if(onTimeoutCallback!=null){
      onTimeoutCallback.invoke(time);
    }
  }

  public void didAdLoad(AdSplashSource source) {
    if(onLoadCallback!=null){
      onLoadCallback.invoke(source);
    }
  }
}
