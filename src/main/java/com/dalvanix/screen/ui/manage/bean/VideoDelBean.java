/*
 * EventBus message announcing a video deletion, carrying an optional path.
 */
package com.dalvanix.screen.ui.manage.bean;

public class VideoDelBean {
    public String videoPath;

    public VideoDelBean(String videoPath) {
        this.videoPath = videoPath;
    }

}
