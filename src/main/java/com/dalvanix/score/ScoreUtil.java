/*
 * Lazily created singleton with no state whose only job is to build a ScoreGuidePopup for an
 * activity, attach the caller's feedback listener and show it with XPopup.
 */
package com.dalvanix.score;

import android.app.Activity;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;

/**
 * 评分引导
 */
public class ScoreUtil {

    private static ScoreUtil instance;

    private ScoreUtil() {
    }

    public static ScoreUtil getInstance() {
        if (instance == null) {
            synchronized (ScoreUtil.class) {
                if (instance == null) {
                    instance = new ScoreUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 评分弹窗，"我要反馈"回调 confirmListener
     */
    public void showScoreGuidePopup(Activity activity, OnConfirmListener confirmListener) {
        // A new popup per call, so each showing gets fresh views and the listener of that call.
        ScoreGuidePopup scoreGuidePopup = new ScoreGuidePopup(activity);
        scoreGuidePopup.setConfirmListener(confirmListener);
        new XPopup.Builder(activity)
                .asCustom(scoreGuidePopup)
                .show();
    }
}
