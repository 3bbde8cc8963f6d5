/*
 * Event payload holding only a video path, set after construction.
 */
package com.dalvanix.screen.ui.manage.bean;

public class VideoUpdateBean {
    public String videoPath;

}
