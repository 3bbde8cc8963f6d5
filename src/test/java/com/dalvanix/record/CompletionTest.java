/*
 * Covers what the user can do with a finished recording: first in the completion popup on Home,
 * then in the floating window shown when recording is stopped from another app. Each part records
 * with the countdown off and overlays allowed, then taps play, share, delete and save. It checks
 * the started intent, the content URI handed to the share chooser, the file on disk and the toast.
 * In the floating case, share and delete are checked to close the FloatRecordComplete window, so a
 * new background recording is made before save and again before delete.
 */
package com.dalvanix.record;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvanix.screen.R;
import com.dalvanix.screen.ui.player.IulePlayerActivity;
import com.dalvanix.screen.uitl.SPUtil;
import com.yhao.floatwindow.FloatWindow;

import org.junit.Test;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CompletionTest extends RecordBase {

    @Test
    public void completionPopupShowsAdPlaysSharesDeletesAndSaves() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        SPUtil.get().setCountdown(0);
        openHome(true);
        File video = recordVideo();
        // The completion popup lists the new file by name.
        assertTrue(screen().contains(video.getName()));
        // Cleared so that the next started activity read is the one started by the play tap.
        shadowOf(app).clearNextStartedActivities();

        // feed ad
        ViewGroup ad = home.findViewById(R.id.reward_ad_container);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // Exactly one feed ad view is placed in the ad container.
        assertEquals(1, ad.getChildCount());
        // play
        home.findViewById(R.id.iv_mp4).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(IulePlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(video.getPath(), play.getStringExtra("video_url"));
        // share
        home.findViewById(R.id.ll_share).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent. Its stream is a file-provider URI whose path points
        // into Movies/screenrecords on external storage.
        Uri uri = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.dalvanix.screen.fileprovider", uri.getScheme() + "://" + uri.getAuthority());
        assertEquals("/external/Movies/screenrecords/" + video.getName(), uri.getPath());
        // delete, confirmed
        home.findViewById(R.id.ll_delete).performClick();
        // Delete asks for confirmation first; tv_confirm answers it.
        assertTrue(screen().contains("确定删除该视频吗？"));
        home.findViewById(R.id.tv_confirm).performClick();
        AppHost.run(100);
        assertFalse(video.exists());
        assertEquals("删除文件成功", ShadowToast.getTextOfLatestToast());
        // After the delete, the popup is gone and the list shows its empty-state text.
        assertFalse(screen().contains("录制完成"));
        assertFalse(screen().contains(video.getName()));
        assertTrue(screen().contains("还没有录制的视频"));

        // save, on the next recording
        File second = recordVideo();
        home.findViewById(R.id.ll_sava).performClick();
        assertEquals("视频保存至:" + second.getPath(), ShadowToast.getTextOfLatestToast());
        assertFalse(screen().contains("录制完成"));
        // Saving leaves the file where it was, at the path the toast names.
        assertTrue(second.exists());
    }

    @Test
    public void floatingCompletionWindowInTheBackgroundPlaysSharesSavesAndDeletes() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        SPUtil.get().setCountdown(0);
        openHome(false);
        File video = backgroundRecording();
        // FloatRecordComplete is the name the floating completion window is registered under;
        // FloatWindow.get returns null once it is closed.
        View window = FloatWindow.get("FloatRecordComplete").getView();
        shadowOf(app).clearNextStartedActivities();
        window.findViewById(R.id.iv_mp4).performClick();
        AppHost.run(100);
        assertEquals(video.getPath(), shadowOf(app).getNextStartedActivity().getStringExtra("video_url"));
        window.findViewById(R.id.ll_share).performClick();
        AppHost.run(100);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Uri uri = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("/external/Movies/screenrecords/" + video.getName(), uri.getPath());
        assertEquals(null, FloatWindow.get("FloatRecordComplete"));

        video = backgroundRecording();
        FloatWindow.get("FloatRecordComplete").getView().findViewById(R.id.ll_sava).performClick();
        // The floating window's toasts are drawn in a FloatToast window, not through ShadowToast,
        // so they are read from its text view.
        assertEquals("视频保存至:" + video.getPath(), floatToast());

        video = backgroundRecording();
        FloatWindow.get("FloatRecordComplete").getView().findViewById(R.id.ll_delete).performClick();
        FloatWindow.get("FloatConfirmDelete").getView().findViewById(R.id.tv_confirm).performClick();
        AppHost.run(100);
        assertFalse(video.exists());
        assertEquals("删除文件成功", floatToast());
        assertEquals(null, FloatWindow.get("FloatRecordComplete"));
    }

    /** Records 2.5 s, goes to another app, and stops from the ball menu there. */
    private File backgroundRecording() throws Exception {
        SPUtil.get().setRecordCount(0);
        recordFor(2500);
        File video = writeOutput();
        // Pausing and stopping Home puts the app in the background before the stop is sent.
        controller.pause().stop();
        // This broadcast stands in for the stop tap in the ball menu; the second of running that
        // follows lets the completion window appear.
        app.sendBroadcast(new Intent("float_record"));
        AppHost.run(1000);
        return video;
    }

    private String floatToast() {
        return ((TextView) FloatWindow.get("FloatToast").getView().findViewById(R.id.float_toast_text)).getText().toString();
    }
}
