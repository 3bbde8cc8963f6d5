/*
 * A full-screen floating popup shown after a recording finishes, for the video at path. setPath
 * must be called before onShow, which loads a thumbnail with Glide and wires the buttons. The
 * preview and share buttons broadcast the path under this class's action strings; delete asks for
 * confirmation in a FloatConfirmDelete window, then deletes the file and posts a VideoDelBean on
 * EventBus. Save only shows a toast with the path. Most actions end with destroy(), and so does
 * tapping the backdrop view.
 */
package com.dalvanix.screen.window;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalvanix.common.ActivityCollector;
import com.dalvanix.common.utils.DeviceInfoUtil;
import com.dalvanix.screen.R;
import com.dalvanix.screen.ui.manage.bean.VideoDelBean;
import com.dalvanix.screen.ui.player.IulePlayerActivity;
import com.dalvanix.screen.view.OnPressListener;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.yhao.floatwindow.FloatWindow;
import com.yhao.floatwindow.MoveType;
import com.yhao.floatwindow.Util;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class FloatRecordComplete extends BaseFloat<String> {
    /**
     * Both actions carry the file path in the "video_url" extra.
     */
    public static String RECORD_COMPLETE_POPUP_OPEN_VIDEO = "record_complete_popup_open_video";
    public static String RECORD_COMPLETE_POPUP_SHARE = "record_complete_popup_share";
    private static final String TAG = "FloatRecordComplete";
    private String path;
    private ImageView mIv_mp4;
    private View mLl_delete;
    private View mLl_sava;
    private View mLl_share;

    public FloatRecordComplete(Context appContext) {
        super(appContext);
    }

    /**
     * Must be called before the popup is shown: onShow builds a File from path, and new File(null)
     * throws a NullPointerException.
     */
    public void setPath(String path) {
        this.path = path;
    }

    private OnMoveTaskToFront mMoveTaskToFront;

    public void setMoveTaskToFront(OnMoveTaskToFront moveTaskToFront) {
        mMoveTaskToFront = moveTaskToFront;
    }

    public interface OnMoveTaskToFront {
        void toFront();
    }

    @Override
    protected void onMeasureBefore() {
        super.onMeasureBefore();

        // Tapping the backdrop view closes the popup.
        findViewById(R.id.view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                destroy();
            }
        });

        // The empty listener makes the rl view consume its own clicks.
        findViewById(R.id.rl).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    protected void onShow() {
        mIv_mp4 = findViewById(R.id.iv_mp4);
        // Glide takes the frame time in microseconds, so the thumbnail is the frame at 1 second,
        // center-cropped.
        RequestOptions requestOptions = new RequestOptions().frame(1000000L)
                .centerCrop();
        Glide.with(mContext)
                .setDefaultRequestOptions(requestOptions)
                .load(Uri.fromFile(new File(path)))
                .into(mIv_mp4);


        mIv_mp4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the video only broadcasts the path and leaves the popup open.
                Intent broadcast = new Intent(RECORD_COMPLETE_POPUP_OPEN_VIDEO);
                broadcast.putExtra("video_url",path);
                getContext().sendBroadcast(broadcast);
            }
        });

        mLl_delete = findViewById(R.id.ll_delete);
        mLl_delete.setOnTouchListener(new OnPressListener(mLl_delete, R.drawable.corner_gray_bg, R.drawable.corner_white_bg));
        mLl_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatConfirmDelete delete = new FloatConfirmDelete(getContext());
                delete.setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel() {
                    }
                });
                delete.setOnConfirmListener(new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // On confirm, the file is deleted. Success shows a toast and posts the
                        // path on EventBus; failure shows a different toast. The popup is
                        // destroyed in both cases.
                        File file = new File(path);
                        if (file.delete()) {
                            // The toasts use the application context of ActivityCollector's top
                            // activity.
                            FloatToast toast = new FloatToast(ActivityCollector.getTopActivity().getApplicationContext(), "删除文件成功");
                            toast.show();
                            EventBus.getDefault().post(new VideoDelBean(path));
                            destroy();
                        } else {
                            FloatToast toast = new FloatToast(ActivityCollector.getTopActivity().getApplicationContext(), "文件异常");
                            toast.show();
                            destroy();
                        }
                    }
                });
                delete.show();
            }
        });

        mLl_sava = findViewById(R.id.ll_sava);
        mLl_sava.setOnTouchListener(new OnPressListener(mLl_sava, R.drawable.corner_gray_bg, R.drawable.corner_white_bg));
        mLl_sava.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save does not move or copy the file; it only reports the existing path and
                // closes the popup.
                FloatToast toast = new FloatToast(ActivityCollector.getTopActivity().getApplicationContext(), "视频保存至:" + path);
                toast.show();
                destroy();
            }
        });

        mLl_share = findViewById(R.id.ll_share);
        mLl_share.setOnTouchListener(new OnPressListener(mLl_share, R.drawable.corner_gray_bg, R.drawable.corner_white_bg));
        mLl_share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share broadcasts the path, then closes the popup.
                Intent broadcast = new Intent(RECORD_COMPLETE_POPUP_SHARE);
                broadcast.putExtra("video_url",path);
                getContext().sendBroadcast(broadcast);
                destroy();
            }
        });
    }

    // opens the video file in an external viewer
    private void viewResult(File f) {
        // Builds an ACTION_VIEW intent with a file Uri and the MIME type "video/avc".
        // FLAG_ACTIVITY_NEW_TASK is added because mContext is not assumed to be an Activity, and
        // ActivityNotFoundException is caught, so nothing happens when no app handles the intent.
        Intent intent = new Intent("android.intent.action.VIEW");
        Uri uri = Uri.fromFile(f);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setDataAndType(uri, "video/avc");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.float_record_complete;
    }

    @Override
    public String getTag() {
        return TAG;
    }


    @Override
    public FloatWindow.B initFloatWindow(FloatWindow.B b) {
        // The window covers the whole display: width is the screen width, and height is the screen
        // height plus the navigation bar and status bar.
        b.setWidth(Util.getScreenWidth(getContext()));
        b.setHeight(Util.getScreenHeight(getContext())
                + DeviceInfoUtil.getInstance().getNavigationBarHeight(getContext())
                + DeviceInfoUtil.getInstance().getStatusBarHeight(getContext()));
        b.setMoveType(MoveType.inactive);
        b.setFilter(false, IulePlayerActivity.class);
        // NO_LIMITS and IN_SCREEN let the window extend over the system bars. NOT_TOUCH_MODAL
        // passes touches outside it to windows behind, and NOT_FOCUSABLE keeps it from taking key
        // focus.
        b.setLayoutParamsFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        Log.i(TAG, "initFloatWindow: " + (WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE));

        return b;
    }

}
