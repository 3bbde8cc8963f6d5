package com.dalvanix.ad_core.splash;

import android.view.ViewGroup;

/**
 * The two setters return the source itself, so they can be chained before render.
 */
public interface AdSplashSource {

  /**
   * 设置广告交互监听，由具体的实现类自己实现
   * @param listener 监听
   * @return 自己
   *
   */
  AdSplashSource setAdInteractionListener(AdSplashInteractionListener listener);

 int getInteractionType();

  /**
   * 将广告渲染到容器中
   * @param splashContainer 广告容器
   */
  void render(ViewGroup splashContainer);

  AdSplashSource setNotAllowCountdown();


}
