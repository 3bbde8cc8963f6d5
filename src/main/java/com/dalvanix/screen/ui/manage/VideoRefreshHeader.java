/*
 * Supplies the pull-down header for the refresh layout: one inflated view holding a single text
 * line, which the video fragment fills with its count and path summary. After construction, only
 * the text changes, through setText. The color, drag, release, animation and state callbacks do
 * nothing, and horizontal drag is turned off.
 */
package com.dalvanix.screen.ui.manage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.dalvanix.screen.R;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;

public class VideoRefreshHeader implements RefreshHeader {
    private View mView;
    private final TextView mTextView;

    public VideoRefreshHeader(Context context, String titleText) {
        // Inflated without a parent; the refresh layout gets this view through getView.
        mView = LayoutInflater.from(context).inflate(R.layout.video_refresh_header, null);
        mTextView = (TextView) mView.findViewById(R.id.tv);
        mTextView.setText(titleText);
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    @NonNull
    @Override
    public View getView() {
        return mView;
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Scale style, meaning the header content is resized with the pull distance rather than
        // moved.
        return SpinnerStyle.Scale;
    }

    @Override
    public void setPrimaryColors(@ColorInt int... colors) {

    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {

    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {

    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {

    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {

    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        // Returns 0, so the layout waits no extra time after a refresh finishes.
        return 0;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetY) {

    }

    @Override
    public boolean isSupportHorizontalDrag() {
        // Because this returns false, onHorizontalDrag has nothing to handle.
        return false;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {

    }
}
