/*
 * Drives a floating control ball that mirrors recording state and opens a side menu. A tap hides
 * the ball and shows FloatRecordLeftMenu or FloatRecordRightMenu, depending on which edge the ball
 * sits at, passing a RecordControl snapshot of position, state and elapsed time. When that menu is
 * dismissed, the ball reappears docked at the same edge. Dragging reveals the FloatRecordSwitch
 * panel as a drop target, and releasing over it closes the ball, after which show() and taps are
 * ignored. Any other release restarts a 3-second timer that parks the ball half off-screen at
 * reduced opacity.
 */
package com.dalvanix.screen.window.menu;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvanix.common.utils.DateUtil;
import com.dalvanix.screen.App;
import com.dalvanix.screen.R;
import com.dalvanix.screen.window.BaseFloat;
import com.dalvanix.screen.window.FloatRecordSwitch;
import com.dalvanix.screen.window.FloatToast;
import com.yhao.floatwindow.FloatWindow;
import com.yhao.floatwindow.IFloatWindow;
import com.yhao.floatwindow.IFloatWindowImpl;
import com.yhao.floatwindow.Screen;
import com.yhao.floatwindow.Util;
import com.yhao.floatwindow.ViewStateListenerAdapter;

public class FloatRecordControl extends BaseFloat {

    private static final String TAG = "FloatRecordControl";
    private ImageView iv;
    private TextView tv;
    /**
     * Set once the ball is dropped on the switch; after that, show() and taps do nothing, and
     * nothing in this class clears it.
     */
    private boolean isCloase = false;
    private boolean isRecord = false;
    /**
     * Elapsed recording time in milliseconds, copied into each menu's RecordControl.
     */
    private long recordTime;
    private FloatRecordRightMenu floatRecordRightMenu;
    private FloatRecordLeftMenu floatRecordLeftMenu;
    /**
     * The x that docks the ball flush with the right edge, computed in onFindView.
     */
    private int rightPading;
    private RelativeLayout control;
    private FloatRecordSwitch mFloatRecordSwitch;

    public FloatRecordControl(Context context) {
        super(context);
    }

    /**
     * Each target is null-checked because menus are created only when first opened and the views
     * are found only in onFindView.
     */
    public void setRecord(Boolean isRecord) {
        this.isRecord = isRecord;
        if (floatRecordLeftMenu != null) {
            floatRecordLeftMenu.setRecord(this.isRecord);
        }
        if (floatRecordRightMenu != null) {
            floatRecordRightMenu.setRecord(this.isRecord);
        }
        if (iv != null) {
            iv.setImageResource(isRecord ? R.mipmap.recording_pop : R.mipmap.camera_float);
        }
        if (tv != null) {
            tv.setVisibility(isRecord ? View.VISIBLE : View.GONE);
        }
        // Stopping resets the time, so the next menu opens with zero; tv keeps its last text but
        // is hidden.
        if (!isRecord) {
            recordTime = 0;

        }
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
        if (floatRecordLeftMenu != null) {
            floatRecordLeftMenu.setRecordTime(recordTime);
        }
        if (floatRecordRightMenu != null) {
            floatRecordRightMenu.setRecordTime(recordTime);
        }
        if (tv != null) {

            // The value is in milliseconds, so 75000 passes 75 seconds to the formatter.
            tv.setText(DateUtil.dateTransformTommss(recordTime / 1000));
        }
    }

    @Override
    protected void onFindView() {
        super.onFindView();
        // For example, a 1080 px screen and a 120 px ball give 960.
        rightPading = Util.getScreenWidth(getContext()) - getMeasuredWidth();
        // The switch instance comes from App; ACTION_MOVE may replace it with a new one.
        mFloatRecordSwitch = App.get().getFloatRecordSwitch();
        control = (RelativeLayout) findViewById(R.id.control);
        control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick: " + isCloase);
                if (isCloase) return;
                // The 10 px tolerance treats both left-docked positions, 0 and the half-hidden
                // -width/2, as the left edge; any other x opens the right menu.
                if (getBuild().getX() <= 10) {
                    openLeftMenu();
                } else {
                    openRightMenu();
                }

            }
        });
        iv = (ImageView) findViewById(R.id.iv);
        tv = (TextView) findViewById(R.id.tv);
        startCountDownTime();
    }

    public void openRightMenu() {
        // Destroying the previous menu first keeps at most one right menu alive.
        if (floatRecordRightMenu != null) {
            floatRecordRightMenu.destroy();
            floatRecordRightMenu = null;
        }
        RecordControl recordControl = new RecordControl();
        recordControl.x = getBuild().getX();
        recordControl.y = getBuild().getY();
        recordControl.isRecord = isRecord;
        recordControl.recordTime = recordTime;

        // On dismiss, the ball is shown again and snapped to rightPading, undoing any half-hidden
        // offset.
        recordControl.viewStateListenerAdapter = new ViewStateListenerAdapter() {
            @Override
            public void onDismiss() {
                super.onHide();
                Log.i(TAG, "onHide: " + rightPading);
                show();
                getBuild().updateX(rightPading);
            }
        };
        this.floatRecordRightMenu = new FloatRecordRightMenu(getContext(), recordControl);
        floatRecordRightMenu.show();
        // The ball is hidden while the menu is open, so it cannot be tapped again until the menu
        // closes.
        hide();
    }

    private void openLeftMenu() {
        if (floatRecordLeftMenu != null) {
            floatRecordLeftMenu.destroy();
            floatRecordLeftMenu = null;
        }
        RecordControl recordControl = new RecordControl();
        recordControl.x = getBuild().getX();
        recordControl.y = getBuild().getY();
        recordControl.isRecord = isRecord;
        recordControl.recordTime = recordTime;

        // Left counterpart: the ball reappears at x = 0.
        recordControl.viewStateListenerAdapter = new ViewStateListenerAdapter() {
            @Override
            public void onDismiss() {
                show();
                getBuild().updateX(0);
            }
        };
        this.floatRecordLeftMenu = new FloatRecordLeftMenu(getContext(), recordControl);
        floatRecordLeftMenu.show();
        hide();
    }


    @Override
    public int getLayoutId() {
        return R.layout.float_record_control;
    }

    @Override
    public String getTag() {
        return TAG;

    }

    @Override
    public FloatWindow.B initFloatWindow(FloatWindow.B build) {
        build.setMoveStyle(500L, null);
        // Starts flush right at 20% of the screen height and waits for an explicit show.
        build.setIsAutoShow(false);
        build.setX(Util.getScreenWidth(App.getContext()) - getMeasuredWidth());
        build.setY(Screen.height, 0.2f);
        build.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // On press: hide the close target, stop the auto-park timer and restore full
                    // opacity in case the ball was parked.
                    case MotionEvent.ACTION_DOWN:
                        IFloatWindow floatWindow = FloatWindow.get(FloatRecordSwitch.TAG);
                        if (floatWindow != null) {
                            floatWindow.hide();
                        }
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                        getView().setAlpha(1);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Restarting the timer first means the ball parks again 3 s after release,
                        // unless the close branch below hides it.
                        startCountDownTime();
                        IFloatWindow baseFloatWindow = FloatWindow.get(FloatRecordSwitch.TAG);
                        if (mFloatRecordSwitch != null && baseFloatWindow != null) {
                            int x = baseFloatWindow.getX();
                            int y = baseFloatWindow.getY();
                            IFloatWindow iFloatWindow = getBuild();

                            int right = x + mFloatRecordSwitch.getMeasuredWidth();
                            int bottom = y + mFloatRecordSwitch.getMeasuredHeight();
                            Log.i("format", "onTouch: " + String.format("left %s  top%s , right%s  , bottom %s ", x, y, right, bottom));
                            if (iFloatWindow != null) {
                                int iX = iFloatWindow.getX();
                                int iY = iFloatWindow.getY();
                                // Hit test on the ball's top-left offset by half its size, roughly
                                // its center over the switch. For example, a switch at (480, 1267)
                                // sized 120x120 and a 100x100 ball need iX in (430, 550) and iY in
                                // (1217, 1337).
                                if (iX > x - getMeasuredWidth() / 2 && iX < right - getMeasuredWidth() / 2 && iY > y - getMeasuredWidth() / 2 && iY < bottom - getMeasuredHeight() / 2) {

                                    // Closing hides the ball and the switch, vibrates for 300 ms
                                    // and sets isCloase; returning true reports the event as
                                    // consumed.
                                    new FloatToast(getContext(), "关闭悬浮球").show();
                                    hide();
                                    hideFloatRecordSwitch();
                                    Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                                    vibrator.vibrate(300);
                                    isCloase = true;
                                    return true;
                                }

                            }
                            hideFloatRecordSwitch();

                        } else {
                            hideFloatRecordSwitch();
                            IFloatWindowImpl iFloatWindow = getIFloatWindow();
                            if (iFloatWindow != null) {
                                float clickX = iFloatWindow.getClickX();
                                int y = iFloatWindow.getY();
                                if (clickX == event.getX() && y == event.getY()) {
                                    return false;
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        IFloatWindow switchWindow = FloatWindow.get(FloatRecordSwitch.TAG);
                        if (switchWindow == null) {
                            // With no window under the switch tag, a new FloatRecordSwitch is
                            // built and kept for the release hit test; otherwise the existing
                            // window is shown.
                            mFloatRecordSwitch = new FloatRecordSwitch(getContext());
                        } else {
                            switchWindow.show();
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // A cancelled gesture is treated like a release that does not close the
                        // ball.
                        hideFloatRecordSwitch();
                        startCountDownTime();
                        break;
                }
                return false;
            }
        });
        return build;
    }

    private void hideFloatRecordSwitch() {
        IFloatWindow switchWindow = FloatWindow.get(FloatRecordSwitch.TAG);
        if (switchWindow != null) {
            switchWindow.hide();
        }
    }

    /**
     * Auto-park timer; startCountDownTime replaces it and ACTION_DOWN cancels it.
     */
    private CountDownTimer countDownTimer;

    private void startCountDownTime() {
        countDownTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                // After 3 s, a ball at x <= 10 moves to -width/2 (-60 for a 120 px ball);
                // otherwise it moves to screenWidth - width/2 (1020 on a 1080 px screen). Both
                // sides drop to 50% opacity.
                IFloatWindowImpl iFloatWindow = getBuild();
                int anim_x;
                //左右显示一半
                if (iFloatWindow.getX() <= 10) {
                    anim_x = -getMeasuredWidth() / 2;
                    iFloatWindow.updateX(anim_x);
                    getView().setAlpha(0.5f);
                } else {
                    anim_x = Util.getScreenWidth(getContext()) - getMeasuredWidth() / 2;
                    iFloatWindow.updateX(anim_x);
                    getView().setAlpha(0.5f);
                }
            }
        };
        countDownTimer.start();
    }


    @Override
    public void show() {
        Log.i(TAG, "show: " + isCloase);
        // Blocks every later show, including those from the menu dismiss callbacks, once the ball
        // has been closed.
        if (isCloase) return;
        super.show();
    }

}
