/*
 * Bound service that records the screen to a video file: a MediaProjection supplied by the client
 * feeds a VirtualDisplay that draws into the MediaRecorder's input surface. Clients bind, get the
 * service through RecordBinder, call setMediaProject and setCallback, then call startRecord and
 * stopRecord. Settings are read as SPUtil indices and mapped through the RecordConfig tables each
 * time a recording is prepared. An internal callback wraps the client's callback. It runs a
 * countdown that reports elapsed time every second and ends the recording at the maximum length,
 * and it releases the shared projection on stop or error.
 */
package com.dalvanix.screen.service;

import android.app.Service;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import com.dalvanix.screen.R;
import com.dalvanix.screen.config.RecordConfig;
import com.dalvanix.screen.uitl.SPUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;

/**
 * 录制屏幕的服务
 * 通过创建 VirtualDisplay 的方式录制屏幕
 */
public class RecordService extends Service {
    private static final String TAG = "RecordService";

    private MediaProjection mediaProjection;
    // 是否在运行
    private boolean running;
    /**
     * Default size; initRecorder overwrites both from the chosen resolution and orientation before
     * each recording.
     */
    private int width = 720;
    private int height = 1280;
    // 像素密度
    private int dpi = 1;
    private MediaRecorder mediaRecorder;
    private File file;
    private VirtualDisplay virtualDisplay;
    /**
     * 6,000,000 ms, used both as the countdown length and as the base for computing elapsed time.
     */
    private long videoMaxTime = 1000 * 60 * 100; //最大录制时长 100分钟
    /**
     * Updated on each timer tick; stopRecord computes elapsed time as videoMaxTime minus this
     * value.
     */
    private long recordTime;//录制剩余的时间 毫秒
    /**
     * Internal callback created in onCreate; it does the timer and projection bookkeeping, then
     * forwards to callback.
     */
    private Callback mCallback;
    private CountDownTimer countDownTimer;

    /**
     * Client callback set through setCallback; it can be null, so every forward checks it first.
     */
    private Callback callback;
    private HandlerThread serviceThread;

    @Override
    public void onCreate() {
        super.onCreate();
        recordTime = videoMaxTime;
        // Background handler thread at priority 10, quit in onDestroy.
        serviceThread = new HandlerThread("service_thread", 10);
        serviceThread.start();
        running = false;
        // One recorder is reused across recordings: stopRecord resets it and onDestroy releases
        // it.
        mediaRecorder = new MediaRecorder();
        mCallback = new Callback() {

            @Override
            public void onStop(String uri) {
                // Dropping the manager's cached projection makes its next get build a new one,
                // which matters because stopRecord has already stopped this one.
                RecordManage.getInstance().destroyMediaProjection();
                cancelCountDownTimer();
                if (callback != null) {
                    callback.onStop(uri);
                }
            }

            @Override
            public void onError(String msg) {
                RecordManage.getInstance().destroyMediaProjection();
                cancelCountDownTimer();
                if (callback != null) {
                    callback.onError(msg);
                }
            }

            @Override
            public void onStart() {
                // Cancels any earlier timer so that two never run at once.
                cancelCountDownTimer();

                // Counts down from videoMaxTime in steps of 1000 ms; a tick with 5,997,000 ms left
                // reports 3,000 ms elapsed.
                countDownTimer = new CountDownTimer(videoMaxTime, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        recordTime = millisUntilFinished;
                        if (callback != null) {
                            callback.onRecording(videoMaxTime - millisUntilFinished);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // At the 100-minute limit the recording ends through the normal stop path,
                        // which also notifies the client.
                        stopRecord();
                    }
                };
                countDownTimer.start();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onRecording(long time) {
                recordTime = time;
                if (callback != null) {
                    callback.onRecording(time);
                }
            }
        };


    }

    /**
     * Nulling the field makes a later cancel a no-op.
     */
    private void cancelCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelCountDownTimer();
        // Frees the native recorder, which cannot be used afterwards.
        mediaRecorder.release();
        serviceThread.quit();
    }


    public void setMediaProject(MediaProjection project) {
        mediaProjection = project;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * 开始录制
     *
     * @return 是否开始录制
     */
    public boolean startRecord() {
        Log.i(TAG, "startRecord: ");
        // Refuses to start without a projection or while already recording.
        if (mediaProjection == null || running) {
            return false;
        }
        if (!initRecorder()) {
            return false;
        }
        // The display is created after prepare, because the recorder's input surface is only
        // available once it is prepared.
        createVirtualDisplay();
        mediaRecorder.start();
        running = true;
        // Starts the countdown timer and notifies the client.
        mCallback.onStart();
        return true;
    }

    /**
     * 停止录制，录制不足2秒时不停止
     *
     * @return 是否已停止
     */
    public boolean stopRecord() {
        // Example: if the last tick left 5,998,500 ms, elapsed time is 1,500 ms, which is below
        // 2,000, so the call returns false and recording continues.
        if (!running || videoMaxTime - recordTime < 2000) {
            return false;
        }
        running = false;
        // Stop followed by reset returns the recorder to its initial state, so initRecorder can
        // configure it again.
        mediaRecorder.stop();
        mediaRecorder.reset();
        virtualDisplay.release();
        // Once the projection is stopped, a later startRecord needs a new one passed through
        // setMediaProject.
        mediaProjection.stop();

        mCallback.onStop(file.getAbsolutePath());

        return true;
    }

    private void createVirtualDisplay() {

        // Mirrors the screen at the recording size into the recorder's input surface, with no
        // display callback or handler.
        virtualDisplay = mediaProjection.createVirtualDisplay("MainScreen", width, height, dpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mediaRecorder.getSurface(), null, null);
    }

    /**
     * 处于录屏状态时，不要更改配置
     *
     * @return 是否已准备好
     */
    private boolean initRecorder() {
        // Stored settings are indices into RecordConfig arrays; an index outside a table throws
        // here.
        int resolutionCode = SPUtil.get().getResolution();
        int widthFix = RecordConfig.resolutionWidth[resolutionCode];
        int heightFix = RecordConfig.resolutionHeight[resolutionCode];


        Boolean audio = SPUtil.get().getAudio(); //是否录制音频
        // Orientation 0 keeps the table's portrait width and height; any other value swaps them,
        // so 720P becomes 1280x720.
        int orientation = SPUtil.get().getOrientation(); //横竖屏
        //修改视频尺寸
        width = orientation == 0 ? widthFix : heightFix;
        height = orientation == 0 ? heightFix : widthFix;
        int fpsIndex = SPUtil.get().getFps();
        int fps = RecordConfig.fpsValue[fpsIndex]; //帧率
        int bitrateIndex = SPUtil.get().getBitrate();
        // Example: 720P portrait at the high level gives bitrateRate 6 and a bitrate of 6 × 720 ×
        // 1280 = 5,529,600.
        int bitrateRate = RecordConfig.definitionRate[bitrateIndex];   //码率比例


        //码率随宽高变化，按比例乘以总像素
        int bitrate = (bitrateRate * width * height);

        // Builds a new timestamped file path for this recording; null means the folder could not
        // be created.
        file = getsaveDirectory();
        Log.i(TAG, "initRecorder: " + bitrate);
        if (file == null) {
            mCallback.onError("录制异常");
            return false;
        }
        //audio
        if (audio) {
            // The audio source, like the video source, has to be set before the output format.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        }

        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        // The output file, size, encoders, bitrate and frame rate are all set after the output
        // format, as MediaRecorder requires.
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setOutputFile(file.getAbsolutePath());
        mediaRecorder.setVideoSize(width, height);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        // Errors during recording go to the internal callback, which cancels the timer and drops
        // the cached projection; running is not changed here.
        mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                Log.i(TAG, "onError: ");
                if (mCallback != null) {
                    mCallback.onError("录制异常" + what + " --- " + extra);
                }
            }
        });

        // The audio encoder is set only when the mic source was set above: AMR narrowband with a
        // 96000 bit rate.
        if (audio) {
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setAudioEncodingBitRate(96000);
        }

        mediaRecorder.setVideoEncodingBitRate(bitrate); //清晰度
        mediaRecorder.setVideoFrameRate(fps);

        // On failure the error is reported, running stays false and the recorder is reset, so
        // the next start can configure it again.
        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            running = false;
            mediaRecorder.reset();
            mCallback.onError(e.getMessage());
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * The file is named with the app name, then "_V", then a yyyyMMddHHmmss timestamp, then
     * ".mp4", inside the manager's folder.
     */
    public File getsaveDirectory() {
        File direc = RecordManage.getInstance().getsaveDirectory();
        // Creates the folder and any missing parents; returns null if that fails.
        if (!direc.exists() && !direc.mkdirs()) {
            return null;
        }
        String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis());
        String fileName = getApplicationContext().getResources().getString(R.string.app_name) +
                "_V" + timestamp + ".mp4";
        return new File(direc, fileName);
    }

    /**
     * Lets a client bound in the same process reach this service directly.
     */
    public class RecordBinder extends Binder {
        public RecordService getRecordService() {
            return RecordService.this;
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * 回调接口
     */
    public interface Callback {
        //开始录制
        void onStart();

        void onRecording(long time);

        //停止录制
        void onStop(String uri);

        //出错
        void onError(String msg);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, and every binder returns this same service.
        return new RecordBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed after being
        // started.
        return Service.START_STICKY;
    }

}
