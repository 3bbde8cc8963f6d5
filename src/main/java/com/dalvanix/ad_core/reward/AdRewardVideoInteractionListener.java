/*
 * Reward video callbacks: a subclass must implement onRewardVerify, which receives the verify
 * flag, amount and name, while every other event defaults to empty.
 */
package com.dalvanix.ad_core.reward;

public abstract class AdRewardVideoInteractionListener {
    public abstract void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);
    public void onAdShow(){};
    public void onAdVideoClick(){};
    public void onAdClose(){};
    public void onVideoComplete(){};
    public void onVideoError(){};
    public void onSkippedVideo(){};
}
