/*
 * Process-wide holder for screen-capture consent and the projection built from it. A caller first
 * requests consent from an activity or fragment, then passes the returned result intent to
 * setMediaProjectionIntent, then calls getMediaProjection. The projection is created lazily from
 * the stored intent and cached. destroyMediaProjection drops the cache, so the next get builds a
 * new one from the same intent. The class also names the shared folder where recordings are saved.
 */
package com.dalvanix.screen.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Environment;

import androidx.fragment.app.Fragment;

import com.dalvanix.screen.App;

import java.io.File;

/**
 * 录屏所需的对象  
 */
public class RecordManage {

    public static int REQUEST_MEDIA_PROJECTION = 1;
    public static int REQUEST_SCREEN = 2;

    private static RecordManage manage;
    private MediaProjection mediaProjection;

    private MediaProjectionManager mediaProjectionManager;
    private Intent intent;

    /**
     * Lazy singleton without synchronization; the constructor reads the projection manager from
     * the app context.
     */
    public static RecordManage getInstance() {
        if (manage == null) {
            manage = new RecordManage();
        }
        return manage;
    }

    private RecordManage() {
        mediaProjectionManager = (MediaProjectionManager) App.getContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    /**
     * 存放路径
     *
     * @return 录屏文件目录
     */
    public File getsaveDirectory() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "screenrecords");
    }


    public void setMediaProjectionManager(MediaProjectionManager mediaProjectionManager) {
        this.mediaProjectionManager = mediaProjectionManager;
    }

    public void setMediaProjectionIntent(Intent intent) {
        this.intent = intent;
    }

    /**
     * True once a consent result intent has been stored, whether or not a projection has been
     * built yet.
     */
    public boolean checkMediaProjection() {
        return !(this.intent == null);
    }

    /**
     * Returns null until an intent is set. Otherwise it builds the projection once with RESULT_OK
     * and reuses it until destroyMediaProjection clears it.
     */
    public MediaProjection getMediaProjection() {
        if (intent == null) {
            return null;
        }
        if (mediaProjection == null) {
            mediaProjection = mediaProjectionManager.getMediaProjection(Activity.RESULT_OK, intent);
        }
        return mediaProjection;
    }

    public void destroyMediaProjection() {
        // Only clears the reference; it does not call stop on the projection.
        mediaProjection = null;
    }

    /**
     * The consent result comes back in onActivityResult under the given code, for example
     * REQUEST_MEDIA_PROJECTION.
     */
    public void requestMediaProjection(Activity activity, int code) {
        activity.startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), code);
    }

    public void requestMediaProjection(Fragment fragment, int code) {
        fragment.startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), code);
    }


}
