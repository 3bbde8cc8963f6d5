// Stand-in for the Android host (device and launcher): Robolectric creates App and launches the MAIN/LAUNCHER
// activity as a launcher would, against the API server stand-in on loopback, runs the app's own startup and
// prints each screen it reaches (activity class and the text it shows). Start it with the README's command.
// startServer() also gives the device's parts: public folders in external storage, 400 MB free there, and
// binds for the app's RecordService and FileDownloader's download service.
package host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvanix.screen.R;
import com.dalvanix.screen.service.RecordService;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    /** The permissions the permission guide asks for, answered "allow" by the person at the device. */
    public static final String[] GUIDE_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA};

    @Test
    public void start() {
        startServer();
        System.out.println("== 第一次启动");
        Activity screen = launch();
        while (screen != null && !(screen instanceof com.dalvanix.screen.ui.PermissionGuideActivity)) {
            screen = next(10_000);
        }
        if (screen == null) {
            return;
        }
        System.out.println("-- 勾选协议, 点击进入, 允许权限");
        Shadows.shadowOf(app()).grantPermissions(GUIDE_PERMISSIONS);
        screen.findViewById(R.id.iv_checkbox).performClick();
        screen.findViewById(R.id.tv_enter).performClick();
        next(10_000);
        System.out.println("== 再次启动");
        launch();
        next(10_000);
    }

    /**
     * Starts the API server stand-in on the port of the app's base URL setting, and plays the device's part: the
     * public folders (Movies, Pictures) lie in external storage, where FileProvider's external-path root and StatFs
     * look, with 400 MB free, and the binds of RecordService and FileDownloader's download service are answered
     * (Robolectric hands a bound connection no binder of its own).
     */
    public static ApiServer startServer() {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);
        answerBind(RecordService.class, Robolectric.buildService(RecordService.class).create().get().onBind(null));
        answerBind(FileDownloadService.SeparateProcessService.class, Robolectric.buildService(
                FileDownloadService.SeparateProcessService.class).create().get().onBind(new Intent()));
        return ApiServer.start(Uri.parse(app().getString(R.string.api_base_url)).getPort());
    }

    /** Hands binder to the app's binds of the service cls (by its intent, as the app makes it). */
    private static void answerBind(Class<? extends Service> cls, IBinder binder) {
        Shadows.shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app(), cls), new ComponentName(app(), cls), binder);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches the MAIN/LAUNCHER activity as the launcher does and prints its screen. */
    public static Activity launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setComponent(new ComponentName(app(), com.dalvanix.screen.ui.SplashActivity.class));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return show(intent);
    }

    /** Runs the app until it starts another activity (at most timeoutMs of its clock), shows and prints it. */
    public static Activity next(long timeoutMs) {
        for (long t = 0; t < timeoutMs; t += 10) {
            Intent intent = Shadows.shadowOf(app()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null) {
                return show(intent);
            }
            run(10);
        }
        System.out.println("(没有新的界面)");
        return null;
    }

    /** Lets the main looper and the app's background work run for ms of the app's clock. */
    public static void run(long ms) {
        for (long t = 0; t < ms; t += 10) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static Activity show(Intent intent) {
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        run(100);
        print(activity);
        return activity;
    }

    public static void print(Activity activity) {
        List<String> texts = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), texts);
        System.out.println("[" + activity.getClass().getSimpleName() + "] " + String.join(" | ", texts));
    }

    /** The texts of the visible TextViews below view, in layout order. */
    public static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
