/*
 * Tests the screenshot flow from the floating ball's menu: consent to capture starts
 * ScreenshotsService, which saves a frame under Pictures/Screenshots and shows a preview window
 * offering share and delete. shoot plays the system's part by building and creating the service
 * from the started intent, then finds the new file by comparing the folder before and after.
 * FrameImageReader replaces ImageReader.acquireLatestImage so the service receives a solid red
 * frame of the reader's size. The preview window must be closed after either share or delete.
 */
package com.dalvanix.record;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.dalvanix.screen.App;
import com.dalvanix.screen.R;
import com.dalvanix.screen.service.ScreenshotsService;
import com.yhao.floatwindow.FloatWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shadow applies to every test in the class.
 */
@Config(shadows = ScreenshotTest.FrameImageReader.class)
public class ScreenshotTest extends RecordBase {

    @Test
    public void ballMenuScreenshotAfterConsentShowsPreviewToShareAndDelete() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        openHome(false);
        App.get().getFloatRecord().findViewById(R.id.control).performClick();
        AppHost.run(1000);
        FloatWindow.get("FloatRecordRightMenu").getView().findViewById(R.id.iv_scrshot).performClick();
        AppHost.run(100);
        // Clears services started earlier, so the next started service is the one that capture
        // consent triggers.
        shadowOf(app).clearStartedServices();
        allowCapture(home);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ScreenshotsService.class.getName(), started.getComponent().getClassName());
        // The projection is kept in a static field of the service, which later service instances
        // read.
        assertNotNull(ScreenshotsService.mMediaProjection);

        File shot = shoot(started);
        assertTrue(shot.length() > 0);
        assertEquals("截图成功保存至:" + shot.getPath(), ShadowToast.getTextOfLatestToast());
        FloatWindow.get("FloatScreenshots").getView().findViewById(R.id.iv_share).performClick();
        AppHost.run(100);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        // The shared stream is a media-store content URI for the saved file, not its file path.
        assertEquals("/external/Pictures/Screenshots/" + shot.getName(), share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath());
        assertEquals("截屏已保存，请到相册查看", ShadowToast.getTextOfLatestToast());
        assertNull(FloatWindow.get("FloatScreenshots"));

        // A second shot from the same intent gives a fresh preview window for the delete path.
        shot = shoot(started);
        FloatWindow.get("FloatScreenshots").getView().findViewById(R.id.iv_delete).performClick();
        // Delete removes the file right away, with no run of the clock.
        assertFalse(shot.exists());
        View toast = FloatWindow.get("FloatToast").getView();
        assertEquals("删除文件成功", ((TextView) toast.findViewById(R.id.float_toast_text)).getText().toString());
        assertNull(FloatWindow.get("FloatScreenshots"));
    }

    /** The system starts the service; it saves the screen's frame in Pictures/Screenshots and announces it. */
    private File shoot(Intent started) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots");
        // Names already present are remembered, so only the file this shot adds is returned.
        Set<String> before = new HashSet<>(Arrays.asList(dir.exists() ? dir.list() : new String[0]));
        Robolectric.buildService(ScreenshotsService.class, started).create();
        // 400 ms of the app's clock lets the service capture, write and toast.
        AppHost.run(400);
        for (File file : dir.listFiles()) {
            if (!before.contains(file.getName())) {
                return file;
            }
        }
        throw new AssertionError("no screenshot saved");
    }

    /**
     * The system's part Robolectric lacks: the display mirrored into the app's ImageReader gives a frame of the
     * reader's size (a plain red screen, RGBA rows without padding).
     */
    @Implements(ImageReader.class)
    public static class FrameImageReader extends ShadowImageReader {
        @RealObject
        private ImageReader reader;

        @Implementation
        public Image acquireLatestImage() {
            int width = reader.getWidth();
            int height = reader.getHeight();
            // RGBA uses 4 bytes a pixel; a 1080 x 1920 reader gives 8,294,400 bytes.
            ByteBuffer pixels = ByteBuffer.allocate(width * height * 4);
            for (int i = 0; i < width * height; i++) {
                // Each pixel is red 255, green 0, blue 0, alpha 255: opaque red.
                pixels.put((byte) 255).put((byte) 0).put((byte) 0).put((byte) 255);
            }
            // After the puts, the position is at the end; rewinding lets the reader of the buffer
            // start at byte 0.
            pixels.rewind();
            Image.Plane plane = new Image.Plane() {
                // A row stride of exactly width x 4 means rows carry no padding, so code that
                // crops padding finds none.
                public int getRowStride() { return width * 4; }
                public int getPixelStride() { return 4; }
                public ByteBuffer getBuffer() { return pixels; }
            };
            return new Image() {
                public int getFormat() { return PixelFormat.RGBA_8888; }
                public int getWidth() { return width; }
                public int getHeight() { return height; }
                // Timestamp, transform and scaling mode are fixed at 0, and close does nothing,
                // since the frame holds no native resources.
                public long getTimestamp() { return 0; }
                public int getTransform() { return 0; }
                public int getScalingMode() { return 0; }
                public Plane[] getPlanes() { return new Plane[]{plane}; }
                public void close() { }
            };
        }
    }
}
