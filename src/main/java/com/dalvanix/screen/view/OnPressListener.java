/*
 * Gives a view a pressed look: on touch down its background becomes the pressed drawable, and on
 * release or cancel it becomes the up drawable, if one was given.
 */
package com.dalvanix.screen.view;

import android.view.MotionEvent;
import android.view.View;

public class OnPressListener implements View.OnTouchListener {
    private int mRes;
    private int upRes;
    private View mView;

    public OnPressListener(View view, int res) {
        mView = view;
        mRes = res;
    }

    public OnPressListener(View view, int res,int upRes) {
        mView = view;
        mRes = res;
        this.upRes = upRes;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mView.setBackgroundResource(mRes);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // With the two-argument constructor upRes stays 0, so the pressed background remains
            // after release.
            if (upRes != 0) mView.setBackgroundResource(upRes);
        }
        // Returning false leaves the event unconsumed, so the view's normal click handling still
        // runs.
        return false;
    }
}
