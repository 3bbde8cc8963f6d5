/*
 * Holds one mutable static flag, set to true by ScoreGuidePopup after a store launch.
 */
package com.dalvanix.score;

public class ScoreTAG {
    /**
     * 用户已跳转应用市场评分
     */
    public static boolean market = false;
}
