package com.dalvanix.record;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Notification;
import android.app.NotificationManager;
import android.compat.Compatibility;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalvanix.AppTestBase;
import com.dalvanix.screen.R;
import com.dalvanix.screen.config.RecordConfig;
import com.dalvanix.screen.service.RecordManage;
import com.dalvanix.screen.service.RecordService;
import com.dalvanix.screen.ui.HomeActivity;
import com.dalvanix.screen.ui.home.fragment.HomeFragment;
import com.dalvanix.screen.uitl.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import host.AppHost;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home screen helpers for the recording tests, and the system's part Robolectric lacks: the capture consent
 * answer with a MediaProjection, and the clock of RxJava's timers (the countdown).
 */
abstract class RecordBase extends AppTestBase {

    final TestScheduler clock = new TestScheduler();
    ActivityController<HomeActivity> controller;
    HomeActivity home;
    HomeFragment fragment;

    @Before
    public void systemPart() throws Exception {
        // An app targeting SDK 28 may capture without a MediaProjection.Callback (required from SDK 34 on).
        Compatibility.setBehaviorChangeDelegate(new Compatibility.BehaviorChangeDelegate() {
            @Override
            public boolean isChangeEnabled(long changeId) {
                return changeId != 269849258L;
            }
        });
    }

    private final Object[] resolutions = {RecordConfig.resolution, RecordConfig.resolutionResId,
            RecordConfig.resolutionWidth, RecordConfig.resolutionHeight};

    @After
    public void resetSystemPart() {
        // Home rewrites these from the screen size: left as they were found, for the tests that follow
        RecordConfig.resolution = (String[]) resolutions[0];
        RecordConfig.resolutionResId = (int[]) resolutions[1];
        RecordConfig.resolutionWidth = (int[]) resolutions[2];
        RecordConfig.resolutionHeight = (int[]) resolutions[3];
        RxJavaPlugins.reset();
        Compatibility.clearBehaviorChangeDelegate();
    }

    /** Opens Home as the launcher does (splash first: config, login, ad slots), or directly when viaSplash is false. */
    void openHome(boolean viaSplash) {
        Intent intent = new Intent(app, HomeActivity.class);
        if (viaSplash) {
            SPUtil.get().setFirstStart(true);
            shadowOf(app).grantPermissions(AppHost.GUIDE_PERMISSIONS);
            AppHost.launch();
            for (int t = 0; t < 10_000 && (intent = shadowOf(app).getNextStartedActivity()) == null; t += 10) {
                AppHost.run(10);
            }
        }
        controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        AppHost.run(100);
        home = controller.get();
        fragment = (HomeFragment) home.getSupportFragmentManager().getFragments().get(0);
        // The countdown ticks on RxJava's timer (real seconds): the test moves that clock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
    }

    View view(int id) {
        return fragment.getView().findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    void seconds(int n) {
        for (int i = 0; i < n; i++) {
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            AppHost.run(1000);
        }
    }

    /** The user allows the screen capture the app asked for (answered to the activity that asked). */
    void allowCapture(Activity asker) {
        ShadowActivity.IntentForResult ask = shadowOf(asker).getNextStartedActivityForResult();
        assertEquals("com.android.systemui", ask.intent.getComponent().getPackageName());
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Projection());
        shadowOf(asker).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().putExtras(extras));
        AppHost.run(100);
    }

    /** With the countdown off: taps record, allows capture if asked, and lets the recording run ms. */
    void recordFor(long ms) {
        boolean asked = !RecordManage.getInstance().checkMediaProjection();
        view(R.id.iv_record).performClick();
        AppHost.run(100);
        if (asked) {
            allowCapture(home);
        }
        AppHost.run(ms);
    }

    /** The file the recorder writes (the system's part), readable as a 3 s video. */
    File writeOutput() throws Exception {
        File video = new File(recorder().getOutputPath());
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        return video;
    }

    /** Records 2.5 s with the countdown off and stops with the record button. */
    File recordVideo() throws Exception {
        recordFor(2500);
        File video = writeOutput();
        view(R.id.iv_record).performClick();
        AppHost.run(1000);
        return video;
    }

    RecordService service() throws Exception {
        return (RecordService) getField(fragment, "recordService");
    }

    ShadowMediaRecorder recorder() throws Exception {
        return shadowOf((MediaRecorder) getField(service(), "mediaRecorder"));
    }

    List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        AppHost.texts(root, out);
        return out;
    }

    List<String> screen() {
        return texts(home.getWindow().getDecorView());
    }

    /** The app's notification as the status bar would draw it. */
    View notificationView() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        return all.isEmpty() ? null : all.get(0).contentView.apply(app, new FrameLayout(app));
    }

    /** The screen capture token the system hands over with the consent. */
    static class Projection extends Binder implements IMediaProjection {
        Projection() {
            attachInterface(this, "android.media.projection.IMediaProjection");
        }

        public void start(IMediaProjectionCallback callback) {
        }

        public void stop() {
        }

        public boolean canProjectAudio() {
            return true;
        }

        public boolean canProjectVideo() {
            return true;
        }

        public boolean canProjectSecureVideo() {
            return false;
        }

        public int applyVirtualDisplayFlags(int flags) {
            return flags;
        }

        public void registerCallback(IMediaProjectionCallback callback) {
        }

        public void unregisterCallback(IMediaProjectionCallback callback) {
        }

        public ActivityOptions.LaunchCookie getLaunchCookie() {
            return null;
        }

        public int getTaskId() {
            return -1;
        }

        public void setLaunchCookie(ActivityOptions.LaunchCookie cookie) {
        }

        public void setTaskId(int taskId) {
        }

        public boolean isValid() {
            return true;
        }

        public void notifyVirtualDisplayCreated(int displayId) {
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
