/*
 * Shared string keys: one naming a service class, a short key that goes with it, and one key per
 * ad kind (splash, banner, interstitial, reward, express).
 */
package com.dalvanix.ad_core.base;

public class AdConst {
    public static String TTAD_PACKAGE = "com.dalvanix.ttad.AdTouTiaoService";
    public static String TTAD = "ttad";

    public static String SPLASH_AD = "splash";
    public static String BANNER_AD = "banner";
    public static String INTERSTITIAL_AD = "interstitial";
    public static String REWARD_AD = "reward";
    public static String Express_AD = "express";
}
