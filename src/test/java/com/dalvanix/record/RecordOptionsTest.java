/*
 * Checks Home's recording options: each choice is stored in SPUtil, reported to the server as an
 * event, and shown in its row label, and the labels are read again when Home resumes. It also
 * checks the overlay-permission gate on the countdown, the folding and unfolding of the option
 * menu, and the question and settings links. Finally it checks how the resolution list and
 * RecordConfig's width and height arrays are built from the real screen size. Options are picked
 * through choose, which taps a row and then the matching item in the popup list on top of the
 * decor view.
 */
package com.dalvanix.record;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvanix.screen.R;
import com.dalvanix.screen.config.RecordConfig;
import com.dalvanix.screen.ui.home.activity.SettingActivity;
import com.dalvanix.screen.ui.webview.CommonWebViewActivity;
import com.dalvanix.screen.uitl.SPUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import host.AppHost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecordOptionsTest extends RecordBase {

    @Test
    public void optionsAreStoredReportedShownOnResumeAndTheRowsExpand() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        openHome(true);
        AppHost.run(1000);
        // Events sent earlier are skipped, so only those caused by the six changes below are
        // compared.
        int before = server.events().size();

        view(R.id.ll_direction).performClick();
        view(R.id.ll_audio).performClick();
        choose(R.id.ll_time, "5s");
        choose(R.id.ll_resolution, "360P");
        choose(R.id.ll_definition, "低清");
        choose(R.id.ll_fps, "60fps");
        // The definition and fps rows show short labels: 低清 shows as 低 and 60fps as 高.
        assertEquals(Arrays.asList("横屏", "开启", "5s", "360P", "低", "高"), labels());
        // Stored indexes: orientation 1, countdown 2 for 5s, resolution 1 for 360P, bitrate 0 for
        // 低清, and fps 2 for 60fps.
        assertEquals(Arrays.asList(1, 2, 1, 0, 2), Arrays.asList(SPUtil.get().getOrientation(),
                SPUtil.get().getCountdown(), SPUtil.get().getResolution(), SPUtil.get().getBitrate(), SPUtil.get().getFps()));
        assertTrue(SPUtil.get().getAudio());
        AppHost.run(1000);
        List<String> reported = new ArrayList<>();
        for (Map<String, String> event : server.events().subList(before, server.events().size())) {
            reported.add(event.get("eventId") + "=" + event.get("content1"));
        }
        // Events carry the value itself rather than the index: the countdown is reported as 5000
        // ms for 5s, and definition and fps as their list texts.
        assertEquals(Arrays.asList("orientation=1", "audio=true", "countdown=5000", "resolution=360P",
                "bitrate=低清", "fps=60fps"), reported);

        // changed on the settings screen meanwhile: shown on return
        controller.pause().stop();
        SPUtil.get().setOrientation(0);
        SPUtil.get().setFps(1);
        // Both values change while Home is stopped, so resume must read them again: orientation 0
        // shows 竖屏 and fps 1 shows 中.
        controller.restart().resume();
        assertEquals(Arrays.asList("竖屏", "开启", "5s", "360P", "低", "中"), labels());

        // more options: the menu grows from one row to two, and back
        ViewGroup.LayoutParams menu = view(R.id.LL_menu).getLayoutParams();
        // A row's measured height; the menu's layout height is compared with it after 300 ms of
        // animation.
        int row = view(R.id.LL_menu1).getHeight();
        assertTrue(row > 0);
        view(R.id.ll_unfold).performClick();
        AppHost.run(300);
        // Unfolded, the menu is exactly two rows high: for example, a 48 px row gives 96.
        assertEquals(2 * row, menu.height);
        assertEquals("收起更多", text(R.id.tv_unfold));
        view(R.id.ll_unfold).performClick();
        AppHost.run(300);
        assertEquals(row, menu.height);
        assertEquals("展开更多", text(R.id.tv_unfold));

        shadowOf(app).clearNextStartedActivities();
        view(R.id.iv_question).performClick();
        Intent faq = shadowOf(app).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), faq.getComponent().getClassName());
        assertEquals("常见问题", faq.getStringExtra("title"));
        // The question icon opens the web screen titled 常见问题 on the question page.
        assertTrue(faq.getStringExtra("url").endsWith("/pages/question.html"));
        view(R.id.ll_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void countdownNeedsTheOverlayPermission() {
        // Overlays stay disallowed here, so Home prompts for the permission at start-up, and the
        // stored 3 s countdown is shown as off.
        openHome(false);
        // stored 3 s, shown off without the permission; the start-up prompt is declined first
        assertEquals(1, SPUtil.get().getCountdown());
        assertEquals("关闭", text(R.id.tv_time));
        home.findViewById(R.id.tv_cancel).performClick();

        view(R.id.ll_time).performClick();
        assertTrue(screen().contains("开启悬浮窗权限"));
        home.findViewById(R.id.tv_cancel).performClick();
        // Declining shows this toast and leaves the countdown list closed.
        assertEquals("请先开启悬浮窗权限", ShadowToast.getTextOfLatestToast());
        assertFalse(screen().contains("10s"));

        view(R.id.ll_time).performClick();
        home.findViewById(R.id.tv_confirm).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        // The permission is granted before the result is delivered, so Home sees it when it
        // handles the settings result.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(home).receiveResult(settings.intent, Activity.RESULT_OK, null);
        AppHost.run(100);
        choose(R.id.ll_time, "10s");
        assertEquals("10s", text(R.id.tv_time));
        // 10s is stored as index 3.
        assertEquals(3, SPUtil.get().getCountdown());
    }

    @Test
    public void resolutionOptionsFollowTheRealScreenInEvenSizes() {
        // Each case gives a real screen size, the labels offered, and the expected width and
        // height arrays. Odd sizes end up even, so 1441×2561 gives 1440×2560 as the largest size.
        screen(1441, 2561, "1440P,1080P,720P,360P", new int[]{1440, 1080, 720, 360}, new int[]{2560, 1920, 1280, 640});
        screen(1080, 1920, "1080P,720P,360P", new int[]{1080, 720, 360}, new int[]{1920, 1280, 640});
        // One pixel over 720×1280, the labels are those of a 1080 screen, but the sizes scale down
        // from 720 wide.
        screen(721, 1281, "1080P,720P,360P", new int[]{720, 480, 240}, new int[]{1280, 854, 426});
        screen(720, 1280, "720P,360P", new int[]{720, 360}, new int[]{1280, 640});
    }

    private void screen(int width, int height, String options, int[] widths, int[] heights) {
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRealWidth(width);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRealHeight(height);
        openHome(false);
        view(R.id.ll_resolution).performClick();
        AppHost.run(100);
        assertEquals(options, String.join(",", texts(list())));
        assertArrayEquals(widths, RecordConfig.resolutionWidth);
        assertArrayEquals(heights, RecordConfig.resolutionHeight);
        // Home is destroyed, so the next case's openHome builds a fresh Home that reads the new
        // display size.
        controller.pause().stop().destroy();
    }

    private List<String> labels() {
        return Arrays.asList(text(R.id.tv_direction), text(R.id.tv_auido), text(R.id.tv_time),
                text(R.id.tv_resolution), text(R.id.tv_definition), text(R.id.tv_fps));
    }

    /** The rows of the list popup shown last. */
    private RecyclerView list() {
        ViewGroup decor = (ViewGroup) home.getWindow().getDecorView();
        // The list popup is taken to be the last child added to the decor view, which makes it the
        // popup opened most recently.
        return decor.getChildAt(decor.getChildCount() - 1).findViewById(R.id.recyclerView);
    }

    /** Opens the option's list and taps the row showing option. */
    private void choose(int row, String option) {
        view(row).performClick();
        AppHost.run(100);
        // Only rows already laid out as children are searched; an option that is not among them
        // fails with an AssertionError.
        for (int i = 0; i < list().getChildCount(); i++) {
            View item = list().getChildAt(i);
            if (option.equals(((TextView) item.findViewById(R.id.tv)).getText().toString())) {
                item.performClick();
                AppHost.run(100);
                return;
            }
        }
        throw new AssertionError(option + " not offered");
    }
}
