package com.dalvanix.record;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.dalvanix.screen.App;
import com.dalvanix.screen.R;
import com.dalvanix.screen.service.ScreenshotsService;
import com.yhao.floatwindow.FloatWindow;

import org.junit.Test;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ScreenshotTest extends RecordBase {

    @Test
    public void ballMenuScreenshotAfterConsentShowsPreviewToShareAndDelete() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        openHome(false);
        App.get().getFloatRecord().findViewById(R.id.control).performClick();
        AppHost.run(1000);
        FloatWindow.get("FloatRecordRightMenu").getView().findViewById(R.id.iv_scrshot).performClick();
        AppHost.run(100);
        shadowOf(app).clearStartedServices();
        allowCapture(home);
        assertEquals(ScreenshotsService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNotNull(ScreenshotsService.mMediaProjection);

        // Robolectric's ImageReader yields no pixel planes, so the service's result is played here:
        // the picture saved in Pictures/Screenshots and the broadcast announcing it.
        File shot = screenshotSaved();
        assertEquals("截图成功保存至:" + shot.getPath(), ShadowToast.getTextOfLatestToast());
        FloatWindow.get("FloatScreenshots").getView().findViewById(R.id.iv_share).performClick();
        AppHost.run(100);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        assertEquals("/external/Pictures/Screenshots/" + shot.getName(), share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath());
        assertEquals("截屏已保存，请到相册查看", ShadowToast.getTextOfLatestToast());
        assertNull(FloatWindow.get("FloatScreenshots"));

        shot = screenshotSaved();
        FloatWindow.get("FloatScreenshots").getView().findViewById(R.id.iv_delete).performClick();
        assertFalse(shot.exists());
        View toast = FloatWindow.get("FloatToast").getView();
        assertEquals("删除文件成功", ((TextView) toast.findViewById(R.id.float_toast_text)).getText().toString());
        assertNull(FloatWindow.get("FloatScreenshots"));
    }

    private File screenshotSaved() throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots");
        dir.mkdirs();
        File shot = new File(dir, System.currentTimeMillis() + ".jpg");
        Files.write(shot.toPath(), new byte[]{1, 2, 3});
        app.sendBroadcast(new Intent(ScreenshotsService.BROADCAST_SCREENSHOTS).putExtra(ScreenshotsService.URL_BITMAP, shot.getPath()));
        AppHost.run(100);
        return shot;
    }
}
