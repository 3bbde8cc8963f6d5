/*
 * Shows a floating menu at the left screen edge whose four action icons fly out of the close
 * button when the window appears and fly back into it before the window is destroyed. The host
 * passes a RecordControl that supplies the starting recording flag and time, the anchor y, and the
 * listener told on dismissal. onShowAfter shows the shared FloatBlackEdges overlay and runs open
 * 100 ms later. An icon tap (after its broadcast), the close button, hiding the overlay or a
 * three-second timer each lead to close. The isRun flag makes taps and the timer do nothing while
 * an animation plays.
 */
package com.dalvanix.screen.window.menu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvanix.common.utils.DateUtil;
import com.dalvanix.screen.App;
import com.dalvanix.screen.R;
import com.dalvanix.screen.config.IuleConstant;
import com.dalvanix.screen.window.BaseFloat;
import com.dalvanix.screen.window.FloatBlackEdges;
import com.yhao.floatwindow.FloatWindow;
import com.yhao.floatwindow.MoveType;
import com.yhao.floatwindow.ViewStateListenerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FloatRecordLeftMenu extends BaseFloat<RecordControl> {
    private static final String TAG = "FloatRecordLeftMenu";
    private View left_menu;
    private RelativeLayout rl_close;
    private ImageView iv_close;
    /**
     * Copied from the RecordControl in onFindView and changed by setRecord; chooses the icon
     * images and whether the time label shows.
     */
    private boolean isRecord = false;
    private TextView tv_record_time;
    /**
     * Auto-close timer started in onFindView; set to null when it finishes or in
     * closesCountDownTimer.
     */
    private CountDownTimer countDownTimer;
    /**
     * Divided by 1000 with integer division before formatting, so 65500 is shown as 65 whole
     * units.
     */
    private long recordTime;

    /**
     * 动画部分
     */
    private ImageView iv_record;
    private ImageView iv_scrshot;
    private ImageView iv_home;
    private ImageView iv_setting;
    /**
     * Set from onShowAfter until open's animation ends, and again for the whole of close; every
     * click handler and the timer return early while it is true.
     */
    private boolean isRun = false;
    private AnimatorSet mAnimatorSet;
    /**
     * Each of the four icons gets one X and one Y animator in open and close.
     */
    private ArrayList<View> views;
    /**
     * Cleared and refilled on each open or close, two animators per view.
     */
    private List<ObjectAnimator> list;

    public FloatRecordLeftMenu(Context context, RecordControl iRecordControl) {
        super(context, iRecordControl);
    }

    @Override
    protected void onMeasureBefore() {
        super.onMeasureBefore();
        tv_record_time = findViewById(R.id.tv_record_time);
        rl_close = findViewById(R.id.rl_close);
    }

    @Override
    public FloatWindow.B initFloatWindow(FloatWindow.B b) {
        b.setMoveType(MoveType.inactive);
        RecordControl iRecordControl = getT();
        int height = rl_close.getMeasuredHeight();
        // Puts the menu's vertical centre at y plus half the button height: y 800, menu 400,
        // button 100 gives a top of 800 - (200 - 50) = 650.
        int leftY = iRecordControl.y - (this.getMeasuredHeight() / 2 - height / 2);
        b.setX(0);
        b.setY(leftY);
        return b;
    }

    @Override
    protected void onFindView() {
        super.onFindView();
        // Only the starting state is read here; later changes come through setRecord and
        // setRecordTime.
        isRecord = getT().isRecord;
        recordTime = getT().recordTime;
        left_menu = findViewById(R.id.left_menu);
        iv_record = findViewById(R.id.iv_record);
        iv_scrshot = findViewById(R.id.iv_scrshot);
        iv_home = findViewById(R.id.iv_home);
        iv_setting = findViewById(R.id.iv_setting);
        iv_close = findViewById(R.id.iv_close);

        views = new ArrayList<>();
        views.add(iv_record);
        views.add(iv_home);
        views.add(iv_setting);
        views.add(iv_scrshot);
        list = new ArrayList<>();

        rl_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored during an animation, so close cannot start a second time over itself.
                if (isRun) return;
                close();
            }
        });

        iv_record.setImageResource(isRecord ? R.mipmap.float_stop1 : R.mipmap.rec_float);
        iv_close.setImageResource(isRecord ? R.mipmap.recording_pop : R.mipmap.close_float);
        tv_record_time.setVisibility(isRecord ? View.VISIBLE : View.GONE);
        tv_record_time.setText(DateUtil.dateTransformTommss(recordTime / 1000));

        bindClick();

        // Closes the menu three seconds after setup unless something closes it first; onTick does
        // nothing.
        countDownTimer = new CountDownTimer(3 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Cleared first so a later closesCountDownTimer finds no timer left to cancel.
                countDownTimer = null;
                // A close already under way is left to finish.
                if (isRun) return;
                close();
            }
        };
        countDownTimer.start();
    }

    /**
     * Uses views bound in onFindView, so it must not run before that; the label reuses the last
     * stored recordTime.
     */
    public void setRecord(Boolean record) {
        this.isRecord = record;
        iv_record.setImageResource(isRecord ? R.mipmap.float_stop1 : R.mipmap.rec_float);
        iv_close.setImageResource(isRecord ? R.mipmap.recording_pop : R.mipmap.close_float);
        tv_record_time.setVisibility(isRecord ? View.VISIBLE : View.GONE);
        tv_record_time.setText(DateUtil.dateTransformTommss(recordTime / 1000));
    }

    /**
     * Updates the text even while the label is hidden, so the right value is already there if
     * setRecord makes it visible.
     */
    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
        tv_record_time.setText(DateUtil.dateTransformTommss(recordTime / 1000));
    }

    /**
     * Each icon sends its action as a broadcast and then closes the menu; taps during an animation
     * are dropped.
     */
    private void bindClick() {
        iv_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRun) return;

                getContext().sendBroadcast(new Intent(IuleConstant.FLOAT_HOME));
                close();
            }
        });
        iv_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRun) return;

                getContext().sendBroadcast(new Intent(IuleConstant.FLOAT_SETTING));
                close();
            }
        });
        iv_scrshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRun) return;
                getContext().sendBroadcast(new Intent("broadcast_screenshot"));
                close();
            }
        });
        iv_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRun) return;
                getContext().sendBroadcast(new Intent(IuleConstant.FLOAT_RECORD));
                close();
            }
        });
    }

    /**
     * 打开后执行部分动画
     */
    @Override
    public void onShowAfter() {
        super.onShowAfter();

        // The shared overlay is shown with the menu, and its hide callback closes this menu.
        FloatBlackEdges floatBlackEdges = App.get().getFloatBlackEdges();
        floatBlackEdges.show();
        floatBlackEdges.setViewStateListenerAdapter(new ViewStateListenerAdapter() {
            @Override
            public void onHide() {
                super.onHide();
                close();
            }
        });
        // Icons stay hidden and isRun blocks taps until open starts the fly-out.
        iv_record.setVisibility(View.INVISIBLE);
        iv_setting.setVisibility(View.INVISIBLE);
        iv_scrshot.setVisibility(View.INVISIBLE);
        iv_home.setVisibility(View.INVISIBLE);
        isRun = true;

        // open runs 100 ms later through a Handler on this thread's looper; isRun stays true until
        // then.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                open();
            }
        }, 100);
    }

    /**
     * Cancels any running animation, notifies the host, then slides each icon onto the close
     * button over 300 ms; only when that ends are the timer, overlay and window torn down.
     */
    private void close() {
        // Cancelling fires the old set's end listener, which can set isRun to false, so isRun is
        // set to true only after this block.
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }

        isRun = true;
        // The overlay's hide listener is removed, so a tap on it cannot close this menu again.
        App.get().getFloatBlackEdges().setViewStateListenerAdapter(null);
        // Needs a non-null listener on the RecordControl; the host hears of the dismissal before
        // the animation starts.
        getT().viewStateListenerAdapter.onDismiss();

        int size = views.size();
        list.clear();
        for (int i = 0; i < size; i++) {
            View view = views.get(i);

            // Ends at the button's offset from the icon: an icon at x 40 with the button at x 10
            // slides by -30.
            ObjectAnimator translationX = ObjectAnimator.ofFloat(view, "translationX", 0, rl_close.getX() - view.getX());
            ObjectAnimator translationY = ObjectAnimator.ofFloat(view, "translationY", 0, rl_close.getY() - view.getY());
            translationX.setInterpolator(new AccelerateInterpolator());
            translationY.setInterpolator(new AccelerateInterpolator());

            list.add(translationX);
            list.add(translationY);
        }

        mAnimatorSet = new AnimatorSet();
        ObjectAnimator[] animatorArray = new ObjectAnimator[list.size()];
        for (int i = 0; i < animatorArray.length; i++) {
            animatorArray[i] = list.get(i);
        }
        mAnimatorSet.playTogether(animatorArray);
        mAnimatorSet.setDuration(300);
        mAnimatorSet.start();

        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Runs once the icons reach the button: timer stopped, overlay hidden, window
                // destroyed.
                isRun = false;
                closesCountDownTimer();
                App.get().getFloatBlackEdges().hide();
                destroy();
            }
        });
    }

    /**
     * Reverse of close: shows the icons and slides each one from the close button back to its own
     * place over 300 ms, clearing isRun when it ends.
     */
    private void open() {
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }

        isRun = true;

        int size = views.size();

        iv_record.setVisibility(View.VISIBLE);
        iv_setting.setVisibility(View.VISIBLE);
        iv_scrshot.setVisibility(View.VISIBLE);
        iv_home.setVisibility(View.VISIBLE);
        list.clear();
        for (int i = 0; i < size; i++) {
            View view = views.get(i);

            // Starts at the offset that puts the icon on the button and ends at 0, where layout
            // placed it.
            ObjectAnimator translationX = ObjectAnimator.ofFloat(view, "translationX", rl_close.getX() - view.getX(), 0);
            ObjectAnimator translationY = ObjectAnimator.ofFloat(view, "translationY", rl_close.getY() - view.getY(), 0);
            translationX.setInterpolator(new AccelerateInterpolator());
            translationY.setInterpolator(new AccelerateInterpolator());

            list.add(translationX);
            list.add(translationY);
        }

        mAnimatorSet = new AnimatorSet();
        ObjectAnimator[] animatorArray = new ObjectAnimator[list.size()];
        for (int i = 0; i < animatorArray.length; i++) {
            animatorArray[i] = list.get(i);
        }
        mAnimatorSet.playTogether(animatorArray);
        mAnimatorSet.setDuration(300);
        mAnimatorSet.start();

        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isRun = false;
            }
        });
    }

    /**
     * Does nothing once the timer has finished or has already been cancelled.
     */
    private void closesCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.float_record_left_menu;
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
