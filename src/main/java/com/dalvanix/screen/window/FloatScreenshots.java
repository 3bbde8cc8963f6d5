/*
 * Shows a full-screen, non-movable preview of the image at t, loaded with Glide and scaled in from
 * half size over 200 ms. The share button sends a FLOAT_SCREENSHOTS_SHARE broadcast carrying t as
 * "image_url". The delete button removes the file at t and reports the result in a FloatToast. A
 * tap on the rl view closes the preview, and each of these actions ends with destroy(). A 3-second
 * timer starts when the views are wired and is cancelled when the window is dismissed.
 */
package com.dalvanix.screen.window;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalvanix.screen.R;
import com.dalvanix.screen.view.OnPressListener;
import com.yhao.floatwindow.FloatWindow;
import com.yhao.floatwindow.MoveType;
import com.yhao.floatwindow.Util;
import com.yhao.floatwindow.ViewStateListener;

import java.io.File;

public class FloatScreenshots extends BaseFloat<String> {

    /**
     * Broadcast action for share requests; receivers read the image path from the "image_url"
     * extra.
     */
    public static final String FLOAT_SCREENSHOTS_SHARE = "float_screenshots_share";
    public static final String TAG = "FloatScreenshots";

    public FloatScreenshots(Context context, String value) {
        super(context, value);
    }


    @Override
    protected void onMeasureBefore() {
        super.onMeasureBefore();
        ImageView iv = (ImageView) findViewById(R.id.iv);


        View iv_share = findViewById(R.id.iv_share);
        iv_share.setOnTouchListener(new OnPressListener(iv_share, R.drawable.circle_grayf5_bg, R.drawable.circle_white_bg));
        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FLOAT_SCREENSHOTS_SHARE);
                intent.putExtra("image_url", t);
                getContext().sendBroadcast(intent);
                destroy();
            }
        });
        View iv_delete = findViewById(R.id.iv_delete);
        iv_delete.setOnTouchListener(new OnPressListener(iv_delete, R.drawable.circle_grayf5_bg, R.drawable.circle_white_bg));
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes the file at path t, tells whether that worked, then closes the preview.
                new FloatToast(getContext(), new File(t).delete() ? "删除文件成功" : "文件异常").show();
                destroy();
            }
        });
        findViewById(R.id.rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                destroy();
            }
        });
        // Registering a listener makes this view clickable, so taps landing on it are consumed and
        // do nothing, unlike taps on rl, which close the preview.
        findViewById(R.id.rl_iamge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        Glide.with(getContext()).load(t).into(iv);

        PropertyValuesHolder holder1 = PropertyValuesHolder.ofFloat("scaleX", 0.5f, 1f);
        PropertyValuesHolder holder2 = PropertyValuesHolder.ofFloat("scaleY", 0.5f, 1f);
        // Animates the whole window view, not just the image, from 0.5 to 1 scale on both axes.
        ObjectAnimator.ofPropertyValuesHolder(getView(), holder1, holder2).setDuration(200).start();

        countDownTimer = new CountDownTimer(3000, 3000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
            }
        };
        countDownTimer.start();
    }

    @Override
    public int getLayoutId() {
        return R.layout.float_screenshots;
    }

    @Override
    public FloatWindow.B initFloatWindow(FloatWindow.B build) {
        // Screen-sized width and height let the preview cover the whole display.
        build.setWidth(Util.getScreenWidth(getContext()));
        build.setHeight(Util.getScreenHeight(getContext()));
        build.setViewStateListener(new ViewStateListener() {
            @Override
            public void onPositionUpdate(int x, int y) {

            }

            @Override
            public void onShow() {

            }

            @Override
            public void onHide() {

            }

            @Override
            public void onDismiss() {
                // Cancelling and clearing the timer on dismiss stops it from outliving the window,
                // and the null check keeps a second dismiss harmless.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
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
        // The inactive move type keeps the preview from being dragged.
        build.setMoveType(MoveType.inactive);
        return build;
    }

    /**
     * Created in onMeasureBefore and released in onDismiss.
     */
    private CountDownTimer countDownTimer;


    @Override
    public String getTag() {
        return TAG;
    }
}
