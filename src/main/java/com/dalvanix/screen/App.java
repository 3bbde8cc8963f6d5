/*
 * Application entry point: onCreate stores the instance for static access, initialises SPUtil,
 * registers the activity lifecycle callbacks and initialises UMConfigure with the channel from
 * DeviceInfoUtil. It also owns three floating-window objects, each created lazily on first get
 * with the application context and destroyed and cleared together by release, after which the
 * getters build new ones.
 */
package com.dalvanix.screen;

import com.dalvanix.common.base.CoreApplication;
import com.dalvanix.common.utils.DeviceInfoUtil;
import com.dalvanix.screen.config.IuleConstant;
import com.dalvanix.screen.uitl.CheckActivityLifecycleCallbacks;
import com.dalvanix.screen.uitl.SPUtil;
import com.dalvanix.screen.window.FloatBlackEdges;
import com.dalvanix.screen.window.FloatRecordSwitch;
import com.dalvanix.screen.window.menu.FloatRecordControl;
import com.umeng.commonsdk.UMConfigure;

public class App extends CoreApplication {

    /**
     * Null until onCreate runs, so get() returns null if called earlier.
     */
    public static App mApp;

    private FloatRecordControl mFloatRecord;
    private FloatRecordSwitch mFloatRecordSwitch;
    private FloatBlackEdges mFloatBlackEdges;

    @Override
    public void onCreate() {
        super.onCreate();
        mApp = this;
        SPUtil.init(this);
        registerActivityLifecycleCallbacks(new CheckActivityLifecycleCallbacks());
        UMConfigure.init(this, IuleConstant.UM_KEY, DeviceInfoUtil.getInstance().getChannel(this),
                UMConfigure.DEVICE_TYPE_PHONE, null);
    }

    public static App get() {
        return mApp;
    }

    /**
     * 悬浮球，首次调用时创建
     */
    public FloatRecordControl getFloatRecord() {
        if (mFloatRecord == null) {
            // The application context ties the window to the process rather than to an activity
            // that may be destroyed.
            mFloatRecord = new FloatRecordControl(getApplicationContext());
        }
        return mFloatRecord;
    }

    /**
     * 拖动悬浮球时显示的关闭区域
     */
    public FloatRecordSwitch getFloatRecordSwitch() {
        if (mFloatRecordSwitch == null) {
            mFloatRecordSwitch = new FloatRecordSwitch(getApplicationContext());
        }
        return mFloatRecordSwitch;
    }

    /**
     * 菜单展开时的全屏遮罩
     */
    public FloatBlackEdges getFloatBlackEdges() {
        if (mFloatBlackEdges == null) {
            mFloatBlackEdges = new FloatBlackEdges(getApplicationContext());
        }
        return mFloatBlackEdges;
    }

    /**
     * 所有界面关闭后移除悬浮窗
     */
    public void release() {
        // Each window is nulled after destroy so that a later getter creates a fresh one instead
        // of returning the destroyed object.
        if (mFloatRecord != null) {
            mFloatRecord.destroy();
            mFloatRecord = null;
        }
        if (mFloatRecordSwitch != null) {
            mFloatRecordSwitch.destroy();
            mFloatRecordSwitch = null;
        }
        if (mFloatBlackEdges != null) {
            mFloatBlackEdges.destroy();
            mFloatBlackEdges = null;
        }
    }
}
