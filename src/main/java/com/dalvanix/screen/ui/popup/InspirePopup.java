/*
 * A centered prompt with two choices. Tapping the inspire area stores today's date in preferences,
 * starts loading a reward video ad for the "reward_window" slot, and immediately dismisses the
 * popup and calls the confirm listener without waiting for the ad. Quit calls the cancel listener
 * and then dismisses.
 */
package com.dalvanix.screen.ui.popup;

import android.content.Context;
import android.view.View;

import com.dalvanix.ad_core.IuleAdService;
import com.dalvanix.ad_core.base.Function1;
import com.dalvanix.ad_core.reward.AdRewardVideoInteractionListener;
import com.dalvanix.ad_core.reward.AdRewardVideoSource;
import com.dalvanix.common.ActivityCollector;
import com.dalvanix.common.utils.ToastUtil;
import com.dalvanix.screen.R;
import com.dalvanix.screen.uitl.SPUtil;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import java.util.Calendar;

public class InspirePopup extends CenterPopupView {

    private OnConfirmListener onConfirmListener;
    /**
     * Both setmOnCancelListener and setOnCancelListener write this same field.
     */
    private OnCancelListener mOnCancelListener;//取消


    public InspirePopup(Context context) {
        super(context);
    }

    public OnCancelListener getmOnCancelListener() {
        return mOnCancelListener;
    }

    public void setmOnCancelListener(OnCancelListener mOnCancelListener) {
        this.mOnCancelListener = mOnCancelListener;
    }

    public OnConfirmListener getOnConfirmListener() {
        return onConfirmListener;
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    public void setOnCancelListener(OnCancelListener mOnCancelListener) {
        this.mOnCancelListener = mOnCancelListener;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        findViewById(R.id.ll_inspire).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                int mYear = calendar.get(Calendar.YEAR);
                // Calendar.MONTH counts from zero, so one is added. The parts are joined with no
                // padding or separators, so month 3, day 5 appends "35" after the year.
                int mMonth = calendar.get(Calendar.MONTH) + 1;
                int mDay = calendar.get(Calendar.DAY_OF_MONTH);
                // The date is written before the ad is requested, so it is stored whether or not
                // the ad loads or plays.
                SPUtil.get().setInspire(mYear + "" + mMonth + "" + mDay);

                // This is asynchronous and load() only starts the request. On success the video
                // renders on whichever activity is on top when the callback arrives; on error the
                // message is shown as a toast.
                IuleAdService.getInstance().loadRewardVideo(ActivityCollector.getTopActivity(), "reward_window")
                        .onAdLoad(new Function1<AdRewardVideoSource>() {
                            @Override
                            public void invoke(AdRewardVideoSource adRewardVideoSource) {
                                adRewardVideoSource.setAdRewardVideoInteractionListener(new AdRewardVideoInteractionListener() {
                                            @Override
                                            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {

                                            }
                                        })
                                        .render(ActivityCollector.getTopActivity());
                            }
                        }).onAdError(new Function1<Error>() {
                    @Override
                    public void invoke(Error error) {
                        ToastUtil.makeText(ActivityCollector.getTopActivity(), error.getMessage()).show();
                    }
                }).load();

                // This runs right after load() is called, so the popup is gone and the confirm
                // listener has fired before any ad result comes back.
                dismiss();
                if (onConfirmListener != null) {
                    onConfirmListener.onConfirm();
                }
            }
        });
        findViewById(R.id.tv_quit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs first, then the popup is dismissed. With no listener, Quit
                // only closes the popup.
                if (mOnCancelListener != null) {
                    mOnCancelListener.onCancel();
                }
                dismiss();
            }
        });
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_inspire;
    }


}
