/*
 * Takes one screenshot each time the service starts. It collapses the status bar, waits 300 ms,
 * then mirrors the screen through the static MediaProjection into an ImageReader and copies the
 * first frame into a bitmap. The bitmap is saved as a JPEG in the public Pictures/Screenshots
 * folder, and the saved path is broadcast. setMediaProjection must be called before the service
 * starts; without a projection the service just stops itself. The capture paths end by calling
 * stop, and onDestroy releases any virtual display still held. A separate static helper reports
 * whether the screen is tall enough to count as full-screen.
 */
package com.dalvanix.screen.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.dalvanix.common.utils.DeviceInfoUtil;
import com.dalvanix.screen.uitl.NotificationUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class ScreenshotsService extends Service {
    private static final String TAG = "ScreenshotsService";

    private VirtualDisplay mVirtualDisplay;
    /**
     * Static, so the projection outlives each service instance; onDestroy clears it only while a
     * virtual display is still held.
     */
    public static MediaProjection mMediaProjection;

    public static int SCREENSHOTSSERVICE_REQUEST = 1001;
    /**
     * Broadcast action and extra key used to announce the saved image path.
     */
    public static String BROADCAST_SCREENSHOTS = "broadcast_screenshots_service";
    public static String URL_BITMAP = "url_bitmap";


    /**
     * Computes the answer once and caches it in the two static flags, so later calls return the
     * cached value. Example: 1080x2340 gives 2340 / 1080 ≈ 2.17, which is at least 1.97, so the
     * result is true; 1080x1920 gives about 1.78, so false.
     */
    public static boolean isAllScreenDevice(Context context) {
        if (mHasCheckAllScreen) {
            return mIsAllScreenDevice;
        }
        mHasCheckAllScreen = true;
        mIsAllScreenDevice = false;
        // Below API 21 the cached answer stays false.
        if (Build.VERSION.SDK_INT < 21) {
            return false;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);
            float width, height;
            // Orders the sides so the ratio is always long side over short side, whatever the
            // rotation.
            if (point.x < point.y) {
                width = point.x;
                height = point.y;
            } else {
                width = point.y;
                height = point.x;
            }
            if (height / width >= 1.97f) {
                mIsAllScreenDevice = true;
            }
        }
        return mIsAllScreenDevice;
    }

    private static volatile boolean mHasCheckAllScreen;
    private static volatile boolean mIsAllScreenDevice;

    @Override
    public void onCreate() {
        super.onCreate();

        // Collapses the status bar, then a single 300 ms CountDownTimer on this thread's looper
        // gives it time to close; only onFinish does work.
        NotificationUtil.getInstance().collapseStatusBar(this.getApplicationContext());

        //收起状态栏后延迟截图
        new CountDownTimer(300, 300) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Without a projection the service just stops.
                if (mMediaProjection != null) {
                    //获取屏幕真实尺寸 适配全面屏
                    Point resolution = DeviceInfoUtil.getInstance().getResolution(getApplicationContext());
                    Log.i(TAG, "onFinish: " + resolution.y);
                    // Reader sized to the device's real resolution and holding at most one image;
                    // acquireLatestImage returns null until the display has drawn a frame.
                    ImageReader mImageReader = ImageReader.newInstance(resolution.x, resolution.y, PixelFormat.RGBA_8888, 1);

                    mVirtualDisplay = mMediaProjection.createVirtualDisplay("screen-mirror",
                            resolution.x, resolution.y, 1,
                            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                            mImageReader.getSurface(), null, null);

                    Image image = mImageReader.acquireLatestImage();
                    long start = System.currentTimeMillis();
                    // Polls with no sleep between tries. After 2 seconds with no frame it closes
                    // the reader and stops, and onDestroy then releases the virtual display.
                    while (image == null) {
                        // 轮询获取图像，超过2秒则失败
                        image = mImageReader.acquireLatestImage();
                        if (System.currentTimeMillis() - start > 2000) {
                            Log.i(TAG, "onFinish: 失败 ");
                            mImageReader.close();
                            stop();
                            return;
                        }
                    }

                    int width = image.getWidth();
                    int height = image.getHeight();

                    // 按行跨度处理行尾填充像素
                    final Image.Plane[] planes = image.getPlanes();
                    final ByteBuffer buffer = planes[0].getBuffer();
                    int pixelStride = planes[0].getPixelStride();
                    int rowStride = planes[0].getRowStride();
                    // Rows can be wider than the image. Example: width 1080, pixel stride 4 and
                    // row stride 4352 give 32 padding bytes, so the bitmap is 1080 + 32/4 = 1088
                    // pixels wide.
                    int rowPadding = rowStride - pixelStride * width;

                    final Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
                    bitmap.copyPixelsFromBuffer(buffer);
                    // Crops the padding columns away, back to the true image size.
                    Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
                    // Closing the image returns its buffer to the reader.
                    image.close();

                    if (newBitmap != null) {
                        Log.i(TAG, "onFinish: 获取到图片");

                        File fileImage = null;
                        FileOutputStream out = null;
                        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots");
                        if (!file.exists()) {
                            // Creates only the last folder level.
                            file.mkdir();
                        }
                        String pathImage = file + "/";
                        String name = "" + System.currentTimeMillis();
                        fileImage = new File(pathImage + name + ".jpg");
                        try {
                            out = new FileOutputStream(fileImage);
                            newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.flush();
                            out.close();
                            Log.i(TAG, "onFinish: +图片保存成功");

                            // Broadcasts the absolute path under URL_BITMAP to receivers of
                            // BROADCAST_SCREENSHOTS.
                            Intent intent = new Intent(BROADCAST_SCREENSHOTS);
                            intent.putExtra(URL_BITMAP, fileImage.getAbsolutePath());
                            sendBroadcast(intent);
                            Log.i(TAG, "onFinish: 发送广播" + fileImage.getAbsolutePath());
                        } catch (Exception e) {
                            // On a write failure the service stops and the stream is closed if it
                            // was opened; no broadcast is sent.
                            stop();
                            e.printStackTrace();
                            if (out != null) {
                                try {
                                    out.close();
                                } catch (IOException ignored) {
                                }
                            }
                        }
                    }
                    if (mVirtualDisplay == null) {
                        return;
                    }
                    // Releases the display and reader before stopping, so onDestroy finds no
                    // display and returns early.
                    mVirtualDisplay.release();
                    mVirtualDisplay = null;
                    mImageReader.close();
                    stop();
                } else {
                    stop();
                }
            }
        }.start();

    }


    public void stop(){
        // Stopping through the application context leads to onDestroy.
        getApplicationContext().stopService(new Intent(getApplicationContext(), ScreenshotsService.class));
    }


    public static void setMediaProjection(MediaProjection mediaProjection) {
        mMediaProjection = mediaProjection;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy: ");

        // If the display was already released, the static projection is kept too.
        if (mVirtualDisplay == null) {
            return;
        }
        mVirtualDisplay.release();
        mVirtualDisplay = null;
        mMediaProjection = null;

    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returns no binder, so clients cannot bind to this service.
        return null;
    }


}
