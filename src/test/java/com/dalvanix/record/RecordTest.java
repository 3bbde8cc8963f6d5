/*
 * Drives the app's screen-recording flow end to end through the home screen, the floating ball and
 * the recording service, using the helpers and fields inherited from RecordBase. Each test sets
 * preferences through SPUtil, opens the home screen, starts a recording (by clicking or with
 * recordFor), advances the app's clock with AppHost.run or the main looper, and then checks the
 * service state, the button and ball texts, the files written and the list rows. Robolectric
 * shadows play the system's part: permissions, the overlay setting, sensors, telephony and
 * MediaRecorder. The nested UnpreparedRecorder shadow is used only by the test that configures it.
 */
package com.dalvanix.record;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvanix.screen.App;
import com.dalvanix.screen.R;
import com.dalvanix.screen.ui.manage.adapter.VideoStickyAdapter;
import com.dalvanix.screen.uitl.SPUtil;
import com.yhao.floatwindow.FloatWindow;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecordTest extends RecordBase {

    @Test
    public void recordWithAudioAfterConsentOverlayAndCountdownThenStopShowsCompletion() throws Exception {
        // Audio is on, so the first record click must ask for RECORD_AUDIO before anything else.
        SPUtil.get().setAudio(true);
        openHome(true);
        home.findViewById(R.id.tv_cancel).performClick(); // the overlay prompt at start: later
        SimpleDateFormat second = new SimpleDateFormat("yyyyMMddHHmmss");
        String before = second.format(new Date());

        view(R.id.iv_record).performClick();
        // The last permission request is answered by hand: the grant is recorded on the app, then
        // fed back to the activity with the same request code.
        ShadowActivity.PermissionsRequest audio = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, audio.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        home.onRequestPermissionsResult(audio.requestCode, audio.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        allowCapture(home);
        // With overlays not yet allowed, the app opens the system overlay settings for a result;
        // the permission is granted before the result comes back, so the app's check finds it.
        ShadowActivity.IntentForResult overlay = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(home).receiveResult(overlay.intent, Activity.RESULT_OK, null);

        // countdown 3 s: the digits in a floating window, one a second, then recording
        for (String digit : new String[]{"s3", "s2", "s1"}) {
            seconds(1);
            view(R.id.iv_record).performClick(); // ignored while counting down
            ImageView iv = FloatWindow.get("toast").getView().findViewById(R.id.iv);
            // The drawable's source resource id is turned back into its entry name, so each second
            // must show the next image of s3, s2, s1.
            assertEquals(digit, app.getResources().getResourceEntryName(shadowOf(iv.getDrawable()).getCreatedFromResId()));
            assertFalse(service().isRunning());
        }
        seconds(1);
        assertNull(FloatWindow.get("toast"));
        assertTrue(service().isRunning());
        assertTrue(startedHome());
        ShadowMediaRecorder recorder = recorder();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        File video = new File(recorder.getOutputPath());
        // The file lies in Movies/screenrecords.
        assertTrue(video.getPath().endsWith("/Movies/screenrecords/" + video.getName()));
        assertTrue(video.getName().matches("屏幕录制_V\\d{14}\\.mp4"));
        // The fixed prefix 屏幕录制_V is 6 characters, so characters 6 to 19 are the 14 timestamp
        // digits.
        String started = video.getName().substring(6, 20);
        // yyyyMMddHHmmss strings have a fixed width, so comparing them as strings orders them in
        // time; the start must fall between the moments before the click and now.
        assertTrue(started.compareTo(before) >= 0 && started.compareTo(second.format(new Date())) <= 0);

        // elapsed time on the button and the ball; the notification offers "停止"
        AppHost.run(2000);
        assertEquals("00:03", text(R.id.tv_start_record));
        assertEquals("00:03", ((TextView) App.get().getFloatRecord().findViewById(R.id.tv)).getText());
        assertTrue(texts(notificationView()).contains("停止"));

        // the recorder's output (the system's part), then stop with the same button
        writeOutput();
        view(R.id.iv_record).performClick();
        AppHost.run(1000);
        assertFalse(service().isRunning());
        assertEquals("开始录制", text(R.id.tv_start_record));
        assertTrue(texts(notificationView()).contains("录制"));
        assertTrue(screen().contains("录制完成"));
        assertTrue(screen().contains("喜欢我们吗？"));
        assertTrue(screen().contains(video.getName()));
        Map<String, String> reported = server.events().get(server.events().size() - 1);
        assertEquals(Arrays.asList("videoInfo", "3", "3000"),
                Arrays.asList(reported.get("eventId"), reported.get("content1"), reported.get("content2")));
    }

    @Test
    public void twoRecordingsWithinOneMinuteLeaveTwoFilesAndTwoRows() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        SPUtil.get().setCountdown(0);
        openHome(false);
        File first = recordVideo();
        // File names carry a timestamp down to the second, so two recordings in the same real
        // second would get the same name.
        Thread.sleep(1000); // a recording lasts seconds of real time; the test's clock runs faster
        File second = recordVideo();
        assertTrue(first.exists() && second.exists());
        assertEquals(2, first.getParentFile().list().length);
        // The second fragment of the home screen holds the video list.
        RecyclerView list = home.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.recyclerView);
        VideoStickyAdapter rows = (VideoStickyAdapter) list.getAdapter();
        assertEquals(2, rows.getItemCount());
        // Rows are newest first: the second recording comes before the first.
        assertEquals(Arrays.asList(second.getPath(), first.getPath()),
                Arrays.asList(rows.getVideoInfos().get(0).videoPath, rows.getVideoInfos().get(1).videoPath));
    }

    @Test
    public void aRecordingStillEmptyAtStopIsListedOnceWritten() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        SPUtil.get().setCountdown(0);
        openHome(false);
        recordFor(2500);
        File video = new File(recorder().getOutputPath());
        // createNewFile returns true only if the recorder has not yet written the file, so the
        // stop happens while it is empty.
        assertTrue(video.createNewFile());
        view(R.id.iv_record).performClick();
        AppHost.run(500);
        assertTrue("the empty file is kept", video.exists());
        // Once the output is written, the list picks the file up without a new recording.
        writeOutput();
        AppHost.run(500);
        RecyclerView list = home.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.recyclerView);
        assertEquals(video.getPath(), ((VideoStickyAdapter) list.getAdapter()).getVideoInfos().get(0).videoPath);
    }

    @Test
    public void ballMenuShakeCallAndTimeLimitStopTheRecording() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        SPUtil.get().setCountdown(0);
        SPUtil.get().setShack(true);
        SPUtil.get().setPhone(true);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        openHome(false);

        // ball -> menu -> record button (broadcast float_record)
        recordFor(2500);
        // The ball's control opens the right-hand menu window, whose record button stops the
        // recording.
        App.get().getFloatRecord().findViewById(R.id.control).performClick();
        AppHost.run(1000);
        FloatWindow.get("FloatRecordRightMenu").getView().findViewById(R.id.iv_record).performClick();
        AppHost.run(500);
        assertFalse(service().isRunning());
        assertTrue(screen().contains("录制完成"));

        // shake
        SPUtil.get().setRecordCount(0);
        recordFor(2500);
        // A resting sample first, so the next sample has a value to differ from.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.8f}).build());
        AppHost.run(500); // samples at least 70 ms apart (wall clock)
        // A large jump on x and y from the previous sample counts as a shake.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{20, 20, 9.8f}).build());
        AppHost.run(500);
        assertFalse(service().isRunning());
        assertEquals("录制结束", ShadowToast.getTextOfLatestToast());

        // incoming call while the app is in the background: the floating completion window
        SPUtil.get().setRecordCount(0);
        recordFor(2500);
        // Pausing and stopping the activity puts the app in the background before the phone rings.
        controller.pause().stop();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        AppHost.run(500);
        assertFalse(service().isRunning());
        assertTrue(texts(FloatWindow.get("FloatRecordComplete").getView()).contains("录制完成"));
        // Brings the activity back for the parts below, which read the home screen.
        controller.start().resume();

        // 100 minutes at most
        SPUtil.get().setRecordCount(0);
        recordFor(1000);
        // recordFor(1000) plus 100 minutes less 2 seconds gives 99 min 59 s of recording, shown as
        // 99:59; the service must still run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(100).minusSeconds(2));
        assertEquals("99:59", text(R.id.tv_start_record));
        assertTrue(service().isRunning());
        // Two more seconds pass the 100-minute limit, so the service stops on its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(service().isRunning());
        assertEquals("开始录制", text(R.id.tv_start_record));
    }

    @Test
    public void serviceRefusesEarlyStopAndStartWithoutProjectionAndAppliesTheSettings() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // A portrait 1080 x 1920 display; the orientation setting must still give a landscape
        // video.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRealWidth(1080);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRealHeight(1920);
        SPUtil.get().setCountdown(0);
        SPUtil.get().setOrientation(1);
        SPUtil.get().setFps(2);
        SPUtil.get().setBitrate(0);
        openHome(false);
        // The resolution is set after the home screen opens and still applies to this recording.
        SPUtil.get().setResolution(1);

        recordFor(1000);
        // 720P landscape, 60 fps, bitrate factor 1 x width x height, no audio source
        ShadowMediaRecorder recorder = recorder();
        assertEquals(1280, recorder.getVideoWidth());
        assertEquals(720, recorder.getVideoHeight());
        assertEquals(60, recorder.getVideoFrameRate());
        assertEquals(1280 * 720, recorder.getVideoEncodingBitRate());
        assertFalse(recorder.getAudioSource() == MediaRecorder.AudioSource.MIC);
        // A second startRecord while one is running is refused.
        assertFalse(service().startRecord());

        // About 1.1 s into the recording, the stop click is ignored.
        view(R.id.iv_record).performClick();
        AppHost.run(100);
        assertTrue(service().isRunning());
        AppHost.run(1000);
        // After another second, the same click stops the recording.
        view(R.id.iv_record).performClick();
        AppHost.run(100);
        assertFalse(service().isRunning());

        // Without a media projection, the service refuses to start.
        service().setMediaProject(null);
        assertFalse(service().startRecord());
        assertFalse(service().isRunning());
    }

    @Test
    @Config(shadows = RecordTest.UnpreparedRecorder.class)
    public void startWhoseRecorderCannotBePreparedRecordsNothing() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        SPUtil.get().setCountdown(0);
        openHome(false);
        recordFor(1000);
        // The failed prepare leaves the service stopped and the button back at its start label.
        assertFalse(service().isRunning());
        assertEquals("开始录制", text(R.id.tv_start_record));
    }

    /** The system's part: the device's encoder refuses the recorder's settings. */
    @Implements(MediaRecorder.class)
    public static class UnpreparedRecorder extends ShadowMediaRecorder {
        @Implementation
        protected void prepare() {
            // prepare is declared without throws, so the checked exception is passed through
            // thrown.
            thrown(new IOException("encoder refused")); // checked, as MediaRecorder.prepare throws it
        }

        /**
         * The cast to E is erased at run time, so the checked exception leaves a method that
         * declares no checked exception; callers see it as MediaRecorder.prepare would throw it.
         */
        @SuppressWarnings("unchecked")
        private static <E extends Throwable> void thrown(Throwable e) throws E {
            throw (E) e;
        }
    }

    @Test
    public void thirdStartOfTheDayOffersTheRewardPopupWatchingItOnce() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        SPUtil.get().setCountdown(0);
        openHome(true);
        // Two plain starts and stops use up the day's free starts, so the third brings the popup.
        for (int i = 0; i < 2; i++) {
            recordFor(2500);
            assertTrue(service().isRunning());
            view(R.id.iv_record).performClick();
            AppHost.run(500);
        }
        // third: the popup; "暂不观看" records all the same
        recordFor(1500);
        assertFalse(service().isRunning());
        assertTrue(screen().contains("今日免费录制次数已用完"));
        home.findViewById(R.id.tv_quit).performClick();
        AppHost.run(2500);
        assertTrue(service().isRunning());
        assertFalse(screen().contains("今日免费录制次数已用完"));
        view(R.id.iv_record).performClick();
        AppHost.run(500);

        // fourth: offered again; watching opens the reward video and uses the offer for today
        recordFor(1500);
        // Choosing to watch opens the reward video dialog, and no recording starts while it shows.
        home.findViewById(R.id.ll_inspire).performClick();
        AppHost.run(1000);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(service().isRunning());
        ShadowDialog.getLatestDialog().dismiss();
        // After the dialog is dismissed, a new start records without the popup.
        recordFor(2500);
        assertTrue(service().isRunning());
        view(R.id.iv_record).performClick();
        AppHost.run(500);

        // later starts: no popup
        recordFor(1500);
        assertTrue(service().isRunning());
        assertFalse(screen().contains("今日免费录制次数已用完"));
    }

    @Test
    public void startWithoutOverlayPermissionOnlyWarns() throws Exception {
        SPUtil.get().setCountdown(0);
        openHome(false);
        // Dismisses the overlay prompt shown at start, so the record click is the one that asks
        // for overlays.
        home.findViewById(R.id.tv_cancel).performClick();
        recordFor(0);
        ShadowActivity.IntentForResult overlay = shadowOf(home).getNextStartedActivityForResult();
        // Refusing in the overlay settings leaves only a warning toast and no recording.
        shadowOf(home).receiveResult(overlay.intent, Activity.RESULT_CANCELED, null);
        AppHost.run(1500);
        assertEquals("悬浮窗权限未开启，录制功能可能无法正常使用", ShadowToast.getTextOfLatestToast());
        assertFalse(service().isRunning());
    }

    /**
     * Drains the queue of started activities and returns true at the first one with the HOME
     * category (the app sending the user to the launcher); every intent it reads is consumed, and
     * the rest stay queued.
     */
    private boolean startedHome() {
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.hasCategory(Intent.CATEGORY_HOME)) {
                return true;
            }
        }
        return false;
    }
}
