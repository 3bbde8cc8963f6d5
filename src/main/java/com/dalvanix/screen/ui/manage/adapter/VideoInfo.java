/*
 * Plain serializable record of one video file's path, name, byte size, dimensions, duration and
 * creation time, read field by field by the list adapter.
 */
package com.dalvanix.screen.ui.manage.adapter;

import java.io.Serializable;
import java.util.Calendar;

/**
 * 视频信息
 */
public class VideoInfo implements Serializable {

    //视频路径
    public String videoPath;
    //宽高
    public String height;
    /**
     * Width and height are text, shown by the adapter joined as width*height.
     */
    public String width;

    /**
     * Duration is a millisecond count as text; the adapter reads it with Long.valueOf and treats
     * null or empty as 0, so it must hold digits only.
     */
    public String duration;
    public String date;
    //视频类型的后缀
    public String videType;
    //创建时间
    public Calendar mDate;
    //视频名称
    public String videoName;
    //视频文件大小 单位byte
    public long size;

    public VideoInfo() {

    }

    @Override
    public String toString() {
        return "VideoInfo{" +
                "videoPath='" + videoPath + '\'' +
                ", height='" + height + '\'' +
                ", width='" + width + '\'' +
                ", duration='" + duration + '\'' +
                ", date='" + date + '\'' +
                ", videType='" + videType + '\'' +
                ", mDate=" + mDate +
                ", videoName='" + videoName + '\'' +
                ", size=" + size +
                '}';
    }
}
