/*
 * Plays one local video whose path arrives in the IuleConstant.VIDEO_URL extra, titling the screen
 * with the file name and attaching standard playback controls.
 */
package com.dalvanix.screen.ui.player;

import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalvanix.screen.R;
import com.dalvanix.screen.base.BaseActivity;
import com.dalvanix.screen.config.IuleConstant;

import java.io.File;

/**
 * 视频播放
 */
public class IulePlayerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String videoUrl = getIntent().getStringExtra(IuleConstant.VIDEO_URL);

        TextView tv_title = findViewById(R.id.tv_title);
        // The extra is required, since new File(null) throws NullPointerException; for
        // /sdcard/rec/a.mp4 the title is a.mp4.
        tv_title.setText(new File(videoUrl).getName());
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        VideoView video_view = findViewById(R.id.video_view);
        video_view.setMediaController(new MediaController(this));
        video_view.setVideoPath(videoUrl);
        // Calling start() before preparation is allowed: VideoView records the request and begins
        // once the source is prepared.
        video_view.start();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_iule_player;
    }
}
