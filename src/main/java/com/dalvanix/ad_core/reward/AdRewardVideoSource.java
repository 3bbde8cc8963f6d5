/*
 * A loaded reward video that can render itself, carries a code id, and takes a listener.
 */
package com.dalvanix.ad_core.reward;

public interface AdRewardVideoSource extends AdRewardVideoRender {
     void setCodeId(String value);
     String codeId();

     AdRewardVideoSource setAdRewardVideoInteractionListener(AdRewardVideoInteractionListener listener);
}
