/*
 * A floating toolbar of five image buttons (record, toggle, setting, home, screenshot) that
 * collapses into the toggle button and expands back out. After the first layout, each button's
 * position and click action is stored in mViewPositions at slots 0 to 4. Slot 1 is the toggle and
 * is the anchor both animations move toward or away from. Clicks on the root view are routed by
 * testing the window's recorded click point against those rectangles, and most actions go out as
 * broadcasts. close and open animate the other four buttons, then resize and shift the floating
 * window so the toggle stays in place, using isRun and isSwitch to block overlapping runs. While
 * dragging, a FloatRecordSwitch window acts as a drop target; releasing over it hides this window
 * for good.
 */
package com.dalvanix.screen.window;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.dalvanix.screen.App;
import com.dalvanix.screen.R;
import com.yhao.floatwindow.FloatWindow;
import com.yhao.floatwindow.IFloatWindow;
import com.yhao.floatwindow.IFloatWindowImpl;
import com.yhao.floatwindow.PermissionUtil;
import com.yhao.floatwindow.Screen;
import com.yhao.floatwindow.Util;
import com.yhao.floatwindow.ViewStateListener;

import java.util.ArrayList;
import java.util.List;

public class FloatRecord extends BaseFloat<String> {

    /**
     * Broadcast actions sent when the record, setting and home buttons are tapped; receivers must
     * listen for these exact strings.
     */
    public static String FLOAT_RECORD = "float_record";
    public static String FLOAT_SETTING = "float_setting";
    public static String FLOAT_HOME = "float_home";
    private static final String TAG = "FloatRecord";
    private ImageView mIv_switch1;
    private ImageView iv_record;
    private ImageView mIv_switch;
    private ImageView mIv_setting;
    private ImageView mIv_home;
    private ImageView mIv_scrshot;
    /**
     * True while the toolbar is expanded. It becomes false only when close's animation ends and
     * true only when open's animation ends, so it changes after an animation finishes, not when
     * one starts.
     */
    private boolean isSwitch = true;
    private AnimatorSet mAnimatorSet;
    private FloatRecordSwitch mFloatRecordSwitch;
    private View mRl_root;
    /**
     * Default animation length in milliseconds for close() and open().
     */
    private long duration = 100L;
    /**
     * Set when the window is dropped on the FloatRecordSwitch target. While it is set, show() does
     * nothing, and no code in this class clears it.
     */
    private boolean isCloase = false;
    /**
     * True from an animation's start until its end listener runs. While it is set, open and close
     * return at once and onTouch consumes every event.
     */
    private boolean isRun = false;
    /**
     * Filled slot by slot by measuretXY's layout listeners, so it stays null until the first
     * layout pass; open and close return early while it is null.
     */
    private ViewPosition[] mViewPositions;

    public FloatRecord(Context appContext) {
        super(appContext);
    }

    @Override
    protected void onMeasureBefore() {
        super.onMeasureBefore();
        // Views are looked up before measurement so later callbacks can use the fields. The
        // FloatRecordSwitch held by App becomes the drop-target reference that onTouch reads its
        // size from.
        mIv_switch1 = findViewById(R.id.iv_switch1);
        mRl_root = findViewById(R.id.rl_root);
        iv_record = findViewById(R.id.iv_record);
        mIv_switch = findViewById(R.id.iv_switch);
        mIv_setting = findViewById(R.id.iv_setting);
        mIv_home = findViewById(R.id.iv_home);
        mIv_scrshot = findViewById(R.id.iv_scrshot);
        mFloatRecordSwitch = App.get().getFloatRecordSwitch();
    }

    @Override
    public void onMeasuretComplete() {
        super.onMeasuretComplete();
        // These slot numbers are used everywhere else. Slot 1 must stay the toggle because close,
        // open, the root click handler and the slide margin all read mViewPositions[1].
        measuretXY(iv_record, 0, new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().sendBroadcast(new Intent(FLOAT_RECORD));
            }
        });
        measuretXY(mIv_switch, 1, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapsed (isSwitch false) means expand; otherwise collapse.
                if (!isSwitch) {
                    open();
                } else {
                    close();
                }
            }
        });
        measuretXY(mIv_setting, 2, new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().sendBroadcast(new Intent(FLOAT_SETTING));
            }
        });
        measuretXY(mIv_home, 3, new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().sendBroadcast(new Intent(FLOAT_HOME));
            }
        });
        measuretXY(mIv_scrshot, 4, new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().sendBroadcast(new Intent("broadcast_screenshot"));
            }
        });
    }

    /**
     * Registers a layout listener that runs once, then stores the view's x and y within its parent
     * together with its click action. The array is created by whichever button is laid out first.
     */
    private void measuretXY(View view, int viewPosition, OnClickListener onClickListener) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mViewPositions == null) {
                    mViewPositions = new ViewPosition[5];
                }
                mViewPositions[viewPosition] = new ViewPosition(
                        view.getX(), view.getY(), view, onClickListener);
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                boolean measurementComplete = true;
                // Measurement counts as complete only when all five slots are filled, so only the
                // last listener to run sets the margin.
                for (int i = 0; i < mViewPositions.length; i++) {
                    if (mViewPositions[i] == null) {
                        measurementComplete = false;
                        break;
                    }
                }
                // once every button has a position, update how far the window may slide off screen
                if (measurementComplete) {
                    // Example: a measured width of 400 and a toggle x of 300 give 400 * 0.78 - 300
                    // = 12, and the builder's mSlideLeftMargin becomes -12.
                    int slideLeftMargin = (int) (getMeasuredWidth() * 0.78 - mViewPositions[1].x);
                    IFloatWindow iFloatWindow = FloatWindow.get("FloatRecord");
                    iFloatWindow.getB().mSlideLeftMargin = -slideLeftMargin;
                }
            }
        });
    }

    @Override
    public void show() {
        // Blocks showing the window again after it was dropped on the close target.
        if (!isCloase) {
            super.show();
        }
    }

    @Override
    protected void onFindView() {
        // Only the root gets a click listener. The FloatRecord window's recorded click coordinates
        // decide which button was hit.
        mRl_root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick: " + isRun + "   isSwitch " + isSwitch);
                IFloatWindowImpl iFloatWindow = (IFloatWindowImpl) FloatWindow.get("FloatRecord");
                // Collapsed: only the toggle is visible, so any click runs the toggle's action,
                // which calls open(). The close(100) that follows returns early because open has
                // just set isRun.
                if (!isSwitch) {
                    if (mViewPositions[1].mOnClickListener != null) {
                        mViewPositions[1].mOnClickListener.onClick(v);
                        close(100);
                    }
                } else {
                    // Expanded: each slot whose rectangle contains the click point fires, then
                    // close(100) collapses the toolbar. If the toggle itself is hit, its close()
                    // starts the animation first and the close(100) returns early.
                    for (int i = 0; i < mViewPositions.length; i++) {
                        boolean touchPointInView = isTouchPointInView(mViewPositions[i], iFloatWindow.getClickX(), iFloatWindow.getClickY());
                        if (touchPointInView) {
                            if (mViewPositions[i].mOnClickListener != null) {
                                mViewPositions[i].mOnClickListener.onClick(v);
                                close(100);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Inclusive test using the position captured at layout plus the view's measured size. For
     * example, x = 10 with width 40 covers 10 to 50, and both edges count as inside.
     */
    private boolean isTouchPointInView(ViewPosition viewPosition, float x, float y) {
        View view = viewPosition.mView;
        float left = viewPosition.x;
        float top = viewPosition.y;
        float right = left + view.getMeasuredWidth();
        float bottom = top + view.getMeasuredHeight();
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    public void close() {
        close(duration);
    }

    /**
     * Does nothing before layout or while an animation is running.
     */
    public void close(long duration) {
        if (mViewPositions == null) {
            return;
        }
        if (isRun) {
            return;
        }
        // The FloatBlackEdges window is created if it is not registered and hidden otherwise; open
        // shows it instead.
        IFloatWindow blackEdges = FloatWindow.get("FloatBlackEdges");

        if (blackEdges == null) {
            new FloatBlackEdges(App.getContext());
        } else {
            blackEdges.hide();
        }

        // Cancels any previous set so that two sets never drive the same translations.
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
        ViewPosition mViewPosition = mViewPositions[1];
        List<Animator> animators = new ArrayList<>();

        // Each button moves its translation from 0 to the offset that places it on the toggle. For
        // example, a button at x = 0 with the toggle at x = 100 ends at translationX 100.
        float x1 = mViewPosition.x;
        float y1 = mViewPosition.y;
        for (int i = 0; i < mViewPositions.length; i++) {
            if (i == 1) {
                continue;
            }
            ObjectAnimator translationX = ObjectAnimator.ofFloat(mViewPositions[i].mView, "translationX", 0, x1 - mViewPositions[i].x);
            ObjectAnimator translationY = ObjectAnimator.ofFloat(mViewPositions[i].mView, "translationY", 0, y1 - mViewPositions[i].y);

            translationX.setInterpolator(new AccelerateInterpolator());
            translationY.setInterpolator(new AccelerateInterpolator());
            animators.add(translationX);

            animators.add(translationY);
        }
        mAnimatorSet = new AnimatorSet();
        ObjectAnimator[] animatorArray = new ObjectAnimator[animators.size()];
        for (int i = 0; i < animatorArray.length; i++) {
            animatorArray[i] = (ObjectAnimator) animators.get(i);
        }
        // Eight animators run together: X and Y for each of the four non-toggle buttons.
        mAnimatorSet.playTogether(animatorArray);
        mAnimatorSet.setDuration(duration);
        mAnimatorSet.start();
        isRun = true;
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                IFloatWindow iFloatWindow = FloatWindow.get("FloatRecord");
                // The window shrinks to the toggle's size and moves by the toggle's offset so the
                // toggle stays on the same screen spot. For example, a window at (500,200) with
                // the toggle at (300,0) moves to (800,200).
                iFloatWindow.updateSzie(mIv_switch.getWidth(), mIv_switch.getHeight());
                int x = iFloatWindow.getX();
                int y = iFloatWindow.getY();
                iFloatWindow.floatXy((int) (x + mViewPositions[1].x), (int) (y + mViewPositions[1].y));

                hideFloatRecordSwitch();

                mIv_switch1.setVisibility(View.VISIBLE);
                iFloatWindow.getB();
                getMeasuredWidth();


                // The other buttons keep their translated offsets while hidden; open animates them
                // back to 0.
                for (int i = 0; i < mViewPositions.length; i++) {
                    if (i == 1) {
                        continue;
                    }
                    mViewPositions[i].mView.setVisibility(View.INVISIBLE);
                }
                isRun = false;
                isSwitch = false;
            }
        });
        // The icon changes as soon as the animation starts, not when it ends.
        mIv_switch.setImageResource(R.mipmap.camera_float);
    }

    public void open() {
        open(duration);
    }

    /**
     * Mirrors close: the same guards apply, and the black-edges window is shown instead of hidden.
     */
    public void open(long duration) {
        if (mViewPositions == null) {
            return;
        }
        if (isRun) {
            return;
        }
        IFloatWindow blackEdges = FloatWindow.get("FloatBlackEdges");
        if (blackEdges == null) {
            new FloatBlackEdges(App.getContext());
        } else {
            blackEdges.show();
        }

        IFloatWindow iFloatWindow = FloatWindow.get("FloatRecord");
        int x = iFloatWindow.getX();
        int y = iFloatWindow.getY();
        // The window grows back to the full measured size and moves back by the toggle's offset
        // before the animation runs. For example, (800,200) with the toggle at (300,0) becomes
        // (500,200).
        iFloatWindow.updateSzie(getMeasuredWidth(), getMeasuredHeight());

        iFloatWindow.floatXy((int) (x - mViewPositions[1].x), (int) (y - mViewPositions[1].y));
        iFloatWindow.getB();
        mIv_switch1.setVisibility(View.GONE);
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
        List<Animator> animators = new ArrayList<>();
        ViewPosition mViewPosition = mViewPositions[1];
        float x1 = mViewPosition.x;
        float y1 = mViewPosition.y;
        for (int i = 0; i < mViewPositions.length; i++) {
            if (i == 1) {
                continue;
            }
            // Buttons become visible first, then animate from their offset over the toggle back to
            // translation 0.
            mViewPositions[i].mView.setVisibility(View.VISIBLE);
            if (i == 1) {
                continue;
            }
            ObjectAnimator translationX = ObjectAnimator.ofFloat(mViewPositions[i].mView, "translationX", x1 - mViewPositions[i].x, 0);
            ObjectAnimator translationY = ObjectAnimator.ofFloat(mViewPositions[i].mView, "translationY", y1 - mViewPositions[i].y, 0);

            translationX.setInterpolator(new AccelerateInterpolator());
            translationY.setInterpolator(new AccelerateInterpolator());
            animators.add(translationX);

            animators.add(translationY);
        }
        mAnimatorSet = new AnimatorSet();
        ObjectAnimator[] animatorArray = new ObjectAnimator[animators.size()];
        for (int i = 0; i < animatorArray.length; i++) {
            animatorArray[i] = (ObjectAnimator) animators.get(i);
        }
        mAnimatorSet.playTogether(animatorArray);
        mAnimatorSet.setDuration(duration);
        mAnimatorSet.start();
        isRun = true;
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Clears the running flag and marks the toolbar expanded, so the next toggle click
                // collapses it.
                isRun = false;
                isSwitch = true;
            }
        });
        mIv_switch.setImageResource(R.mipmap.close_float);
    }

    @Override
    public int getLayoutId() {
        return R.layout.float_record;
    }

    @Override
    public String getTag() {
        return "FloatRecord";
    }

    @Override
    public FloatWindow.B initFloatWindow(FloatWindow.B b) {
        // The starting x lines up the window's right edge with the screen's right edge.
        b.setX(Util.getScreenWidth(getContext()) - getMeasuredWidth());
        b.setY(Screen.height, 0.1f)
                .setMoveType(5,
                        (int) (-getMeasuredWidth() * 0.78), (int) -(getMeasuredWidth() * 0.2))
                .setStartDelay(1000);
        b.setIsAutoShow(false);
        b.setViewStateListener(new ViewStateListener() {
            @Override
            public void onPositionUpdate(int x, int y) {
                // Any position update while the toolbar is expanded and idle collapses it
                // instantly, with duration 0.
                if (isSwitch && !isRun) {
                    close(0);
                }
            }

            @Override
            public void onShow() {

            }

            @Override
            public void onHide() {

            }

            @Override
            public void onDismiss() {

            }

            @Override
            public void onMoveAnimStart() {

            }

            @Override
            public void onMoveAnimEnd() {

            }

            @Override
            public void onBackToDesktop() {

            }
        });

        b.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // All touches are consumed while an animation runs, which blocks drags and clicks
                // mid-animation.
                if (isRun) {
                    return true;
                }
                Log.i(TAG, "onTouch: " + event.getAction());
                switch (event.getAction()) {
                    // A new touch hides any drop target left from an earlier drag.
                    case MotionEvent.ACTION_DOWN:
                        IFloatWindow switchWindow = FloatWindow.get("FloatRecordSwitch");
                        if (switchWindow != null) {
                            switchWindow.hide();
                        }
                        break;
                    // On release, checks whether this window's top-left corner falls in the
                    // target's rectangle shifted up and left by half the toggle's size. For
                    // example, a target at (400,1200) sized 200x200 with a 100x100 toggle needs
                    // 350 < tx < 550 and 1150 < ty < 1350.
                    case MotionEvent.ACTION_UP:
                        IFloatWindow dropTarget = FloatWindow.get("FloatRecordSwitch");
                        if (mFloatRecordSwitch != null && dropTarget != null) {
                            int left = dropTarget.getX();
                            int top = dropTarget.getY();
                            IFloatWindow recordWindow = FloatWindow.get("FloatRecord");
                            int width = mFloatRecordSwitch.getMeasuredWidth();
                            int height = mFloatRecordSwitch.getMeasuredHeight();
                            int right = left + width;
                            int bottom = top + height;
                            Log.i(TAG, "onTouch: 黑框  " + String.format("left %s  top%s , right%s  , bottom %s ", left, top, right, bottom));
                            if (recordWindow != null) {
                                int tx = recordWindow.getX();
                                int ty = recordWindow.getY();
                                if (tx > left - mIv_switch.getMeasuredWidth() / 2
                                        && tx < right - mIv_switch.getMeasuredWidth() / 2
                                        && ty > top - mIv_switch.getMeasuredHeight() / 2
                                        && ty < bottom - mIv_switch.getMeasuredHeight() / 2
                                ) {

                                    // Dismiss path: show a toast, hide this window and the target,
                                    // vibrate for 500 ms, set isCloase, then consume the event.
                                    FloatToast toast = new FloatToast(getContext(), "关闭悬浮球");
                                    toast.show();
                                    FloatRecord.this.hide();
                                    hideFloatRecordSwitch();
                                    Vibrator vib = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                                    vib.vibrate(500);
                                    isCloase = true;
                                    return true;
                                }
                            }
                            hideFloatRecordSwitch();
                        } else {
                            // With no target window or no FloatRecordSwitch, the target is still
                            // hidden; both outcomes below return false.
                            hideFloatRecordSwitch();
                            IFloatWindowImpl iFloatWindowImpl = getIFloatWindow();
                            if (iFloatWindowImpl != null) {
                                float clickX = iFloatWindowImpl.getClickX();
                                int y = iFloatWindowImpl.getY();
                                if (clickX == event.getX() && y == event.getY()) {
                                    return false;
                                }

                            }
                        }
                        break;
                    // The first move creates the drop target and stores it in mFloatRecordSwitch
                    // so the release check can read its measured size; later moves just show it
                    // again.
                    case MotionEvent.ACTION_MOVE:
                        IFloatWindow move = FloatWindow.get("FloatRecordSwitch");
                        if (move == null) {
                            mFloatRecordSwitch = new FloatRecordSwitch(getContext());
                        } else {
                            move.show();
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        hideFloatRecordSwitch();
                        break;
                }

                // Returning false leaves the event unconsumed.
                return false;
            }
        });
        return b;
    }

    /**
     * Does nothing when no FloatRecordSwitch window is registered.
     */
    private void hideFloatRecordSwitch() {
        IFloatWindow switchWindow = FloatWindow.get("FloatRecordSwitch");
        if (switchWindow != null) {
            switchWindow.hide();
        }
    }

    public void setImageView(int id) {
        // Icons change only when PermissionUtil reports permission. Both the collapsed and
        // expanded toggle icons are updated, and the null checks cover calls made before the views
        // are found.
        if (PermissionUtil.hasPermission(mContext)) {
            if (mIv_switch1 != null) {
                mIv_switch1.setImageResource(id);
            }
            if (mIv_switch != null) {
                mIv_switch.setImageResource(id);
            }
        }
    }

    public void setRecordImage(int id) {
        if (iv_record != null) {
            iv_record.setImageResource(id);
        }
    }

    /**
     * A button's position within its parent, captured once at layout, plus its click action; the
     * rectangle test adds the view's measured size.
     */
    public class ViewPosition {
        public float x;
        public float y;
        public View mView;
        public OnClickListener mOnClickListener;

        public ViewPosition(float x, float y, View v, OnClickListener onClickListener) {
            this.x = x;
            this.y = y;
            mView = v;
            mOnClickListener = onClickListener;
        }
    }
}
