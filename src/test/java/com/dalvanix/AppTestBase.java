package com.dalvanix;

import android.app.Application;

import com.dalvanix.common.ActivityCollector;
import com.dalvanix.common.net.NetWork;
import com.dalvanix.score.ScoreTAG;
import com.dalvanix.screen.api.IuleCache;
import com.dalvanix.screen.service.ScreenshotsService;
import com.dalvanix.screen.uitl.CheckActivityLifecycleCallbacks;
import com.dalvanix.screen.uitl.SPUtil;
import com.yhao.floatwindow.FloatWindow;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;
import host.AppHost;

/**
 * Runs each test on a fresh app: Robolectric makes a new App, while the app's process-wide singletons outlive it
 * in the sandbox, so they are cleared here as a new process would have them. Starts the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {

    protected Application app;
    protected ApiServer server;

    @Before
    public void freshProcess() throws Exception {
        app = AppHost.app();
        setStatic("com.dalvanix.screen.uitl.SPUtil", "sharedPStore", null);
        SPUtil.init(app);
        ((List<?>) getStatic(ActivityCollector.class.getName(), "activities")).clear();
        setStatic("com.dalvanix.screen.service.RecordManage", "manage", null);
        setStatic("com.dalvanix.ad_core.IuleAdService", "adService", null);
        setStatic("com.dalvanix.screen.api.Api", "instance", null);
        ((Map<?, ?>) getField(NetWork.get(), "extraHeaders")).clear();
        IuleCache.getInstance().setConfigResponse(null);
        CheckActivityLifecycleCallbacks.ad = false;
        CheckActivityLifecycleCallbacks.activityAount = 0;
        ScreenshotsService.mMediaProjection = null;
        ScoreTAG.market = false;
        // FileProvider reads its roots afresh (AppHost sets the device's storage layout).
        ((Map<?, ?>) getStatic("androidx.core.content.FileProvider", "sCache")).clear();
        server = AppHost.startServer();
        server.reset();
        // The app's io work (its API calls, file scans) runs at once on the calling thread, so a test
        // does not race the network; results still reach the main looper as the app posts them.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void closeWindows() throws Exception {
        RxJavaPlugins.reset();
        Map<?, ?> windows = (Map<?, ?>) getStatic(FloatWindow.class.getName(), "sWindows");
        for (Object tag : new ArrayList<>(windows.keySet())) {
            FloatWindow.destroy((String) tag);
        }
    }

    protected static Object getStatic(String cls, String name) throws Exception {
        Field f = Class.forName(cls).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    protected static void setStatic(String cls, String name, Object value) throws Exception {
        Field f = Class.forName(cls).getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    protected static Object getField(Object target, String name) throws Exception {
        Class<?> c = target.getClass();
        while (c != null) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }
}
