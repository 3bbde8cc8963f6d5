/*
 * Rating prompt built by ScoreUtil and shown through XPopup; onCreate wires its two buttons once
 * the layout is inflated. The rate button opens the store page for this package, sets
 * ScoreTAG.market only when the launch does not throw, and dismisses either way; the feedback
 * button runs the stored confirm listener and then dismisses.
 */
package com.dalvanix.score;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.dalvanix.screen.R;
import com.dalvanix.screen.view.OnPressListener;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;

/**
 * 评分引导-弹窗
 */
class ScoreGuidePopup extends CenterPopupView {

    /**
     * Read at click time, so it may be null or be set at any time before the feedback tap.
     */
    private OnConfirmListener mConfirmListener;

    ScoreGuidePopup(Context context) {
        super(context);
    }

    void setConfirmListener(OnConfirmListener confirmListener) {
        this.mConfirmListener = confirmListener;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        TextView tv_score = findViewById(R.id.tv_score);
        tv_score.setOnTouchListener(new OnPressListener(tv_score, R.drawable.corner_dark_red_bg, R.drawable.corner_red_bg));
        tv_score.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //去应用市场评分
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getContext().getPackageName()));
                // With no app to handle market URIs, startActivity throws
                // ActivityNotFoundException; it is caught here, the flag stays unchanged and the
                // popup still closes.
                try {
                    getContext().startActivity(intent);
                    ScoreTAG.market = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismiss();
            }
        });

        TextView tv_feedback = findViewById(R.id.tv_feedback);
        tv_feedback.setOnTouchListener(new OnPressListener(tv_feedback, R.drawable.corner_gray_bg, R.drawable.corner_white_bg));
        tv_feedback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConfirmListener != null) {
                    mConfirmListener.onConfirm();
                }
                dismiss();
            }
        });
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_score_guide;
    }
}
