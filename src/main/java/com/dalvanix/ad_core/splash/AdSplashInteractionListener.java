/*
 * Splash ad event hooks with empty bodies, so subclasses override only the events they need.
 */
package com.dalvanix.ad_core.splash;

import android.view.View;

public class AdSplashInteractionListener {

  public void onAdShow(View view,int type) {
  }

  public void onAdClicked(View view,int type) {

  }

  public void onAdSkip() {

  }

  public void onAdTimeOver() {
  }
}
