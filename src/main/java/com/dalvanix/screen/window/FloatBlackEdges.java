/*
 * Builds an unfocusable overlay from the float_black_edges layout, sized past the screen to cover
 * the system bars, which starts hidden. A tap on its view notifies the state listener and hides
 * the window.
 */
package com.dalvanix.screen.window;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.dalvanix.common.utils.DeviceInfoUtil;
import com.dalvanix.screen.R;
import com.yhao.floatwindow.FloatWindow;
import com.yhao.floatwindow.MoveType;
import com.yhao.floatwindow.Util;
import com.yhao.floatwindow.ViewStateListenerAdapter;

public class FloatBlackEdges extends BaseFloat{
    public static final String TAG = "FloatBlackEdges";
    private ViewStateListenerAdapter viewStateListenerAdapter;

    public void setViewStateListenerAdapter(ViewStateListenerAdapter viewStateListenerAdapter) {
        this.viewStateListenerAdapter = viewStateListenerAdapter;
    }

    public FloatBlackEdges(Context context) {
        super(context);
    }

    @Override
    protected void onFindView() {
        findViewById(R.id.view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap hides the overlay only when a state listener has been set; otherwise the
                // tap does nothing.
                if (viewStateListenerAdapter != null) {
                    viewStateListenerAdapter.onHide();
                    hide();
                }
            }
        });

    }

    @Override
    public FloatWindow.B initFloatWindow(FloatWindow.B initFloat) {
        initFloat.setWidth(Util.getScreenHeight(getContext())+ DeviceInfoUtil.getInstance().getNavigationBarHeight(getContext()));
        // The height adds both the navigation bar and status bar heights to the screen height, so
        // the window reaches over both bars.
        initFloat.setHeight(Util.getScreenHeight(getContext())+DeviceInfoUtil.getInstance().getNavigationBarHeight(getContext())+
                DeviceInfoUtil.getInstance().getStatusBarHeight(getContext()));
        // NO_LIMITS and IN_SCREEN let the window extend over the whole screen. NOT_TOUCH_MODAL
        // passes touches outside it to the windows behind, and NOT_FOCUSABLE keeps key input away
        // from it.
        initFloat.setLayoutParamsFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // The window is not shown when built; it appears through show().
        initFloat.setIsAutoShow(false);
        initFloat.setMoveType(MoveType.inactive);
        return initFloat;
    }
    @Override
    public void onShowAfter() {
        super.onShowAfter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.float_black_edges;
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
