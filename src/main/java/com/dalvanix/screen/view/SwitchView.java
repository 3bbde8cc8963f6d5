/*
 * Implements a sliding on/off switch in which a tap toggles the state and open or close animate
 * the thumb image's x between two stops. At the left stop the thumb's left edge is a tenth of the
 * view width in from the left edge. At the right stop the thumb's right edge is a tenth in from
 * the right edge. Measuring at a new size fixes those stops and snaps the thumb to the current
 * state. One shared animator listener blocks taps while a slide runs. When a slide ends, it
 * reports the state to the listener and sets the track background to red when open or gray when
 * closed.
 */
package com.dalvanix.screen.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalvanix.screen.R;

/**
 * A toggle whose thumb image slides between two padded end positions. A tag equal to "true" sets
 * the open state when the view is first measured.
 */
public class SwitchView extends RelativeLayout {

    private static final String TAG = "SwitchView";

    private boolean isOpen = false;
    private ImageView mIv;
    private View mRoot;
    private int measuredWidth;
    private int pading;
    private int ivMeasuredWidth;
    /**
     * Set from animation start to animation end; the click handler ignores taps while it is true,
     * so a new toggle cannot begin mid-slide.
     */
    private Boolean isOperation = false;
    public interface OnOpenListener {
        public void open(Boolean open);
    }

    public OnOpenListener mListener;


    public SwitchView(Context context) {
        super(context);
        init();
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only a new size places the thumb again; a pass at the same size keeps the state.
        if (measuredWidth == getMeasuredWidth()) {
            return;
        }
        measuredWidth = getMeasuredWidth();
        // Read after super.onMeasure so the thumb child already has its own measured width.
        ivMeasuredWidth = mIv.getMeasuredWidth();
        // For a 200 px wide switch with a 60 px thumb, pading is 20, so the thumb moves between x
        // = 20 and x = 200 - 20 - 60 = 120.
        pading = (int) (measuredWidth * 0.1);
        Object tag = getTag();
        // The tag gives the state once and is then cleared, so a later tap is not undone. The
        // state is then reapplied with zero duration, so the thumb jumps into place without
        // animating.
        if (tag != null) {
            isOpen = tag.equals("true");
            setTag(null);
        }
        if (!isOpen) {
            close();
        } else {
            open();
        }
    }

    private void init() {
        View mInflate = LayoutInflater.from(getContext()).inflate(R.layout.view_switch, this);
        mRoot = mInflate.findViewById(R.id.root);
        mIv = (ImageView) mInflate.findViewById(R.id.iv);
        // With a parent given, inflate returns that parent, so mInflate is this view and the
        // toggle listener sits on the whole switch; a caller's setOnClickListener on the switch
        // would replace it.
        mInflate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isOperation) {
                    if (!isOpen) {
                        open(200L);
                    } else {
                        close(200L);
                    }
                }
            }
        });
    }

    public void open() {
        open(0L);
    }

    public void open(long duration) {
        // The state changes before the animation starts, so getIsOpen and the end callback already
        // see the new value.
        isOpen = true;
        ValueAnimator animator = ValueAnimator.ofInt(0 + pading, measuredWidth - pading - ivMeasuredWidth);
        animator.setDuration(duration);
        animator.addListener(mListenerAdapter);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();
                mIv.setX(animatedValue);
            }
        });
        animator.start();
    }

    /**
     * One adapter serves every open and close animation; endCount counts all ended animations and
     * is used only in the log line.
     */
    private AnimatorListenerAdapter mListenerAdapter = new AnimatorListenerAdapter() {
        int endCount = 0;
        @Override
        public void onAnimationStart(Animator animation) {
            isOperation = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            endCount ++;
            Log.i(TAG, "onAnimationEnd: "+endCount);
            isOperation = false;
            if(mListener!=null){
                // Runs on every animation end, including the zero-duration snaps that onMeasure
                // triggers, so the listener also hears the state when layout places the thumb.
                mListener.open(isOpen);
            }
            mRoot.setBackgroundResource(isOpen?R.drawable.switch_red_bg:R.drawable.switch_gray_bg);
        }
    };
    public void close() {
        close(0L);
    }
    public boolean getIsOpen(){
        return isOpen;
    }

    public void close(long duration) {
        isOpen = false;
        ValueAnimator animator = ValueAnimator.ofInt(measuredWidth - pading - ivMeasuredWidth, 0 + pading);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();
                mIv.setX(animatedValue);

            }
        });
        animator.addListener(mListenerAdapter);
        animator.start();
    }
    /**
     * A null argument fails on unboxing before either branch runs.
     */
    public void open(Boolean open){
        if(open){
            open();
        }else {
            close();
        }
    }

    /**
     * 状态改变
     * @param mListener 回调
     */
    public void setListener(OnOpenListener mListener) {
        this.mListener = mListener;
    }
}
