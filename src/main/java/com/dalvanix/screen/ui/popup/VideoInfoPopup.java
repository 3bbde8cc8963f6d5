/*
 * A bottom sheet listing the details of one video. setVideoInfo stores the VideoInfo, and onCreate
 * formats its name, size, format, duration, recording time, resolution and path into labeled text
 * views. The confirm button only closes the sheet.
 */
package com.dalvanix.screen.ui.popup;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvanix.common.utils.DateUtil;
import com.dalvanix.common.utils.FileUtil;
import com.dalvanix.screen.R;
import com.dalvanix.screen.ui.manage.adapter.VideoInfo;
import com.dalvanix.screen.view.OnPressListener;
import com.lxj.xpopup.core.BottomPopupView;

/**
 * 视频信息
 *
 */
public class VideoInfoPopup extends BottomPopupView {
    private TextView mTv_confirm;
    /**
     * Must be set before the popup is created. A later call has no effect, because the texts are
     * filled only in onCreate.
     */
    private VideoInfo mVideoInfo;
    private TextView mTv_video_name;
    private TextView mTv_video_size;
    private TextView mTv_video_type;
    private TextView mTv_video_time;
    private TextView mTv_video_record_time;
    private TextView mTv_video_xy;
    private EditText mTv_video_path;

    public VideoInfoPopup(Context context) {
        super(context);
    }

    public void setVideoInfo(VideoInfo videoInfo) {
        this.mVideoInfo = videoInfo;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        mTv_video_name = findViewById(R.id.tv_video_name);
        mTv_video_size = findViewById(R.id.tv_video_size);
        mTv_video_type = findViewById(R.id.tv_video_type);
        mTv_video_time = findViewById(R.id.tv_video_time);
        mTv_video_record_time = findViewById(R.id.tv_video_record_time);
        mTv_video_xy = findViewById(R.id.tv_video_xy);
        mTv_video_path = findViewById(R.id.tv_video_path);

        mTv_confirm = findViewById(R.id.tv_confirm);
        mTv_confirm.setOnTouchListener(new OnPressListener(mTv_confirm, R.drawable.corner_gray_bg, R.drawable.corner_white_bg));

        // With no info set, every field keeps whatever text the layout defines.
        if (mVideoInfo != null) {
            mTv_video_name.setText(String.format("视频名称: %s", mVideoInfo.videoName));
            // The size is formatted by FileUtil.transitionUnit rather than shown as a raw number.
            mTv_video_size.setText(String.format("大小: %s", FileUtil.transitionUnit(mVideoInfo.size)));
            mTv_video_type.setText(String.format("格式: %s", mVideoInfo.videType));
            // duration is treated as milliseconds, and an empty value becomes "0". For example,
            // "125000" is parsed and divided by 1000, giving 125 seconds for
            // DateUtil.dateTransformTommss. A non-numeric string makes Long.valueOf throw
            // NumberFormatException.
            mTv_video_time.setText(String.format("时长: %s", DateUtil.dateTransformTommss(Long.valueOf(TextUtils.isEmpty(mVideoInfo.duration) ? "0" : mVideoInfo.duration) / 1000)));
            mTv_video_record_time.setText(String.format("录制时间: %s", mVideoInfo.date));
            // Width and height are joined with "*", so 1080 and 1920 give "1080*1920".
            mTv_video_xy.setText(String.format("分辨率: %s*%s", mVideoInfo.width, mVideoInfo.height));
            mTv_video_path.setText(String.format("路径: %s", mVideoInfo.videoPath));
        }


        mTv_confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.video_info_popup;
    }
}
