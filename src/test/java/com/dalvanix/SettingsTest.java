/*
 * Checks the settings screen end to end. Picker popups and toggles must write their choice to
 * SPUtil and refresh the row text, and some of them must report a statistics event to the fake
 * server. The battery request, the web links, the hidden version taps and the countdown's overlay
 * check are driven through Robolectric shadows. openSettings reaches the screen by launching
 * through Home, while other tests show SettingActivity directly. The settings field holds
 * whichever screen the test opened, and the helpers read it.
 */
package com.dalvanix;

import android.app.Activity;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvanix.screen.R;
import com.dalvanix.screen.config.RecordConfig;
import com.dalvanix.screen.ui.webview.CommonWebViewActivity;
import com.dalvanix.screen.ui.home.activity.SettingActivity;
import com.dalvanix.screen.ui.popup.RadioPopup;
import com.dalvanix.screen.uitl.SPUtil;
import com.dalvanix.screen.view.SwitchView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    private Activity settings;

    @Test
    public void pickersAndSwitchesAreStored() {
        openSettings();
        // Each pick stores the chosen index, and the row shows the RecordConfig entry at that
        // index.
        pick(R.id.ll_resolution, 1);
        pick(R.id.ll_bitrate, 0);
        pick(R.id.ll_fps, 2);
        pick(R.id.ll_time, 1);
        // The orientation row toggles instead of opening a picker; one tap stores 1 and shows the
        // landscape label.
        settings.findViewById(R.id.ll_orientation).performClick();
        assertEquals(1, SPUtil.get().getResolution());
        assertEquals(0, SPUtil.get().getBitrate());
        assertEquals(2, SPUtil.get().getFps());
        assertEquals(1, SPUtil.get().getCountdown());
        assertEquals(1, SPUtil.get().getOrientation());
        assertEquals(RecordConfig.resolution[1], text(R.id.tv_resolution));
        assertEquals(RecordConfig.definition[0], text(R.id.tv_bitrate));
        assertEquals(RecordConfig.fps[2], text(R.id.tv_fps));
        assertEquals(RecordConfig.time[1], text(R.id.tv_time));
        assertEquals("横屏", text(R.id.tv_orientation));
        // Events reach the server asynchronously, so hasEvent polls; resolution reports the entry
        // text, while orientation reports the index.
        assertTrue(hasEvent("resolution", RecordConfig.resolution[1]));
        assertTrue(hasEvent("orientation", "1"));

        Map<Integer, Supplier<Boolean>> switches = Map.of(
                R.id.sv_audio, () -> SPUtil.get().getAudio(),
                R.id.sv_go_back, () -> SPUtil.get().getGoBack(),
                R.id.sv_phone, () -> SPUtil.get().getPhone(),
                R.id.sv_shake, () -> SPUtil.get().getShake(),
                R.id.sv_notification, () -> SPUtil.get().getNotification(),
                R.id.sv_scrshot, () -> SPUtil.get().getScrshotOpenThumbnail(),
                R.id.sv_record_hind_float, () -> SPUtil.get().getRecordHideFloat(),
                R.id.sv_app_start_open_float, () -> SPUtil.get().getStartAppOpenFloat());
        // Map.of gives no fixed order, so each switch is checked on its own: one tap must invert
        // its stored value, and the resource name labels any failure.
        for (Map.Entry<Integer, Supplier<Boolean>> sw : switches.entrySet()) {
            boolean before = sw.getValue().get();
            settings.findViewById(sw.getKey()).performClick();
            AppHost.run(300);
            assertEquals(settings.getResources().getResourceEntryName(sw.getKey()), !before, sw.getValue().get());
        }

        settings.findViewById(R.id.iv_back).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void batteryLinksAndVersion() {
        openSettings();
        settings.findViewById(R.id.ll_battery).performClick();
        // The battery row is started for a result, carrying a package URI for this app.
        Intent request = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        assertEquals("package:" + app.getPackageName(), request.getDataString());
        // the person allows it in the system dialog
        shadowOf((PowerManager) app.getSystemService(PowerManager.class))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
        // Once the power manager reports the app as exempt, the OK result must mark the row as set
        // and send a battery event with true.
        shadowOf(settings).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals("已设置", text(R.id.tv_setting_battery));
        assertTrue(hasEvent("battery", "true"));

        String base = app.getString(R.string.api_base_url);
        // Both the question icon and the question row open the same page.
        assertLink(R.id.iv_question, "常见问题", base + "pages/question.html");
        assertLink(R.id.ll_question, "常见问题", base + "pages/question.html");
        assertLink(R.id.ll_feedback, "反馈", base + "pages/feedback.html");
        assertLink(R.id.ll_privacy, "隐私政策", base + "pages/privacy.html");
        assertLink(R.id.ll_agreement, "用户协议", base + "pages/agreement.html");

        // four quick taps, or five spread over more than a second, show nothing
        AppHost.run(1500);
        int toasts = ShadowToast.shownToastCount();
        for (int i = 0; i < 4; i++) {
            settings.findViewById(R.id.ll_versions).performClick();
        }
        AppHost.run(1100);
        // Taps 1 to 4 come at once; after 1.1 s, tap 5 makes five taps spread over more than a
        // second, and taps 6 to 8 bring the recent burst only to four, so no toast; tap 9 is the
        // fifth inside the window and shows the version name.
        settings.findViewById(R.id.ll_versions).performClick();
        for (int i = 0; i < 3; i++) {
            settings.findViewById(R.id.ll_versions).performClick();
        }
        assertEquals(toasts, ShadowToast.shownToastCount());
        settings.findViewById(R.id.ll_versions).performClick();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("official_v1.1.0", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void countdownPickerWaitsForTheOverlayPermission() {
        // Index 2 is stored before the screen opens, yet the row is expected to show entry 0.
        SPUtil.get().setCountdown(2);
        settings = AppHost.show(new Intent(app, SettingActivity.class));
        assertEquals(RecordConfig.time[0], text(R.id.tv_time));

        settings.findViewById(R.id.ll_time).performClick();
        // Tapping the row first leads to the overlay permission screen; refusing there gives a
        // toast and no picker.
        overlaySettingsAnswered(false);
        assertEquals("请先开启悬浮窗权限", ShadowToast.getTextOfLatestToast());
        assertNull(popup());

        settings.findViewById(R.id.ll_time).performClick();
        // Allowed this time, the picker opens and the pick is stored as usual.
        overlaySettingsAnswered(true);
        pick(1);
        assertEquals(1, SPUtil.get().getCountdown());
        assertEquals(RecordConfig.time[1], text(R.id.tv_time));
    }

    /** A sandbox of its own: RecordConfig as the app starts, before Home sizes it from the screen. */
    @Test
    @Config(instrumentedPackages = "com.dalvanix.screen.config")
    public void defaultResolutionEntriesMatchTheSizesRecorded() {
        settings = AppHost.show(new Intent(app, SettingActivity.class));
        assertEquals("1080P", text(R.id.tv_resolution));
        // The width table must hold one entry for each resolution label.
        assertEquals(RecordConfig.resolutionWidth.length, RecordConfig.resolution.length);
    }

    @Test
    public void switchKeepsItsTappedStateAndIsQuietOnRelayout() {
        SwitchView sv = new SwitchView(app);
        List<Boolean> told = new ArrayList<>();
        sv.setListener(told::add);
        sv.setTag("true");
        measure(sv);
        sv.performClick();
        measure(sv);
        measure(sv);
        assertFalse(sv.getIsOpen());
        // told must be exactly true then false: one report for the open state taken from the tag
        // and one for the tap, while the two later passes at the same size neither report again
        // nor reopen the switch.
        assertEquals(Arrays.asList(true, false), told);
    }

    /** A layout pass at the same size, then the app runs 300 ms. */
    private static void measure(View view) {
        int exactly = View.MeasureSpec.EXACTLY;
        view.measure(View.MeasureSpec.makeMeasureSpec(200, exactly), View.MeasureSpec.makeMeasureSpec(100, exactly));
        AppHost.run(300);
    }

    /** The person comes back from the system's overlay settings screen, having allowed it or not. */
    private void overlaySettingsAnswered(boolean allowed) {
        // The tap opens a separate activity, which starts the system overlay screen for a result.
        // RESULT_CANCELED is delivered either way, so the outcome rests only on ShadowSettings.
        Activity request = AppHost.next(100);
        Intent system = shadowOf(request).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, system.getAction());
        ShadowSettings.setCanDrawOverlays(allowed);
        shadowOf(request).receiveResult(system, Activity.RESULT_CANCELED, null);
        AppHost.run(100);
    }

    private void openSettings() {
        // Permissions, overlay access and the first-start flag are set so that launch goes
        // straight to Home, skipping the guide.
        shadowOf(app).grantPermissions(AppHost.GUIDE_PERMISSIONS);
        ShadowSettings.setCanDrawOverlays(true);
        SPUtil.get().setFirstStart(true);
        AppHost.launch();
        Activity home = AppHost.next(10_000);
        home.findViewById(R.id.ll_setting).performClick();
        settings = AppHost.next(1000);
        assertTrue(settings instanceof SettingActivity);
    }

    private void pick(int row, int index) {
        settings.findViewById(row).performClick();
        pick(index);
    }

    /**
     * Runs 100 ms for the picker to appear, taps the entry, and requires the popup to be gone
     * afterwards.
     */
    private void pick(int index) {
        AppHost.run(100);
        RecyclerView entries = popup().findViewById(R.id.recyclerView);
        entries.findViewHolderForAdapterPosition(index).itemView.performClick();
        assertNull(popup());
    }

    /**
     * Checks only direct children of the settings decor view; null means no picker is shown.
     */
    private RadioPopup popup() {
        ViewGroup decor = (ViewGroup) settings.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof RadioPopup) {
                return (RadioPopup) decor.getChildAt(i);
            }
        }
        return null;
    }

    private void assertLink(int id, String title, String url) {
        settings.findViewById(id).performClick();
        // The web view must be started from the application context with this title and URL.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(title, intent.getStringExtra("title"));
        assertEquals(url, intent.getStringExtra("url"));
    }

    /** Whether the server has recorded the statistics event, waiting up to 5 s of app time for it. */
    private boolean hasEvent(String eventId, String content1) {
        for (int t = 0; t < 5000; t += 100) {
            for (Map<String, String> event : server.events()) {
                // Both eventId and content1 must match. Events are rescanned after each 100 ms
                // run, so a late arrival is still found, and false comes back after 50 rounds.
                if (eventId.equals(event.get("eventId")) && content1.equals(event.get("content1"))) {
                    return true;
                }
            }
            AppHost.run(100);
        }
        return false;
    }

    private String text(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }
}
