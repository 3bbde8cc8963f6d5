/*
 * A fixed floating panel that sits centered horizontally at 66% of the screen height and appears
 * only when shown explicitly. FloatRecordControl shows it while the ball is dragged and uses it as
 * a drop target.
 */
package com.dalvanix.screen.window;

import android.content.Context;

import com.dalvanix.screen.R;
import com.yhao.floatwindow.FloatWindow;
import com.yhao.floatwindow.MoveType;
import com.yhao.floatwindow.Screen;
import com.yhao.floatwindow.Util;

public class FloatRecordSwitch extends BaseFloat {
    public static final String TAG = "FloatRecordSwitch";

    @Override
    public int getLayoutId() {
        return R.layout.float_record_switch;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public FloatWindow.B initFloatWindow(FloatWindow.B build) {
        build.setY(Screen.height, 0.66f);
        int measureWidth = getMeasuredWidth();
        int width=Util.getScreenWidth(getContext());
        // Centers the panel by its measured width. For example, a 1080 px screen and a 200 px
        // panel give x = 440.
        build.setX((width - measureWidth) / 2);
        build.setIsAutoShow(false);
        build.setMoveType(MoveType.inactive);
        return build;
    }

    public FloatRecordSwitch(Context context) {
        super(context);
    }

    @Override
    public void init() {
        // Removes any window already registered under this tag, so a new instance replaces it.
        FloatWindow.destroy(getTag());
        super.init();
    }
}
