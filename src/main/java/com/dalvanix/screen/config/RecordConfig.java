/*
 * Static recording settings: default indices and flags, string keys, and parallel option tables
 * for resolution, bitrate level, frame rate and countdown. In each group, entry i of every array
 * describes the same choice. RecordService reads the stored indices and maps them through these
 * tables to get a width and height, a frame rate and a bitrate factor.
 */
package com.dalvanix.screen.config;

import com.dalvanix.screen.R;

public class RecordConfig {

    public static final boolean open = false;
    public static final boolean shack = false;
    /**
     * Defaults are indices into the tables below: resolution 0 is 1080P, definition 2 is 高清, and
     * fps 1 is 24.
     */
    public static final int resolutionDefault = 0;
    public static final int definitionDefault = 2;
    public static final int fpsDefault = 1;
    public static int countdownDefault = 1;
    public static boolean audioDeault = false;
    public static int orientationDeault = 0;
    public static boolean go_back = true;

    /**
     * Fixed string identifiers, one per recording setting.
     */
    public static final String OPEN = "open";
    public static final String SHACK = "chack";
    public static final String ORIENTATION = "orientation";
    public static final String RESOLUTION = "resolution";
    public static final String BITRATE = "bitrate";
    public static final String FPS = "fps";
    public static final String COUNTDOWN = "countdown";
    public static final String AUDIO = "audio";
    public static final String SCORE = "score";
    public static final String GO_BACK = "go_back";
    //分辨率
    public static String[] resolution = {"1080P","720P","360P"};
    /**
     * Aligned by index with resolution, so index 1 is 720P at 720x1280; sizes are portrait, and
     * RecordService swaps them for landscape.
     */
    public static int[] resolutionResId = {R.mipmap.fhd, R.mipmap.hd,R.mipmap.vga};
    public static int[] resolutionWidth = {1080, 720,480};
    public static int[] resolutionHeight = {1920, 1280,640};
    //清晰度
    public static final String[] definition = new String[]{"低清", "标准", "高清"};
    public static final String[] definitionTitle = new String[]{"低", "中", "高"};
    public static final int[] definitionResid = new int[]{R.mipmap.bit_rate_low, R.mipmap.bit_rate_medium, R.mipmap.bit_rate_high};
    public static final int[] definitionValue = new int[]{800000, 2000000, 3000000};
    /**
     * RecordService multiplies the factor at the chosen index by width times height to get the
     * bitrate; definitionValue holds fixed numbers for the same three levels.
     */
    public static final int[] definitionRate = new int[]{1,3,6};
    //帧率
    public static final String[] fps = new String[]{"15fps", "24fps", "60fps"};
    public static final String[] fpsTitle = new String[]{"低", "中", "高"};
    public static final int[] fpsResid = new int[]{R.mipmap.fps_15, R.mipmap.fps_24, R.mipmap.fps_60};
    public static final int[] fpsValue = new int[]{15, 24, 60};

    public static String[] time = {"关闭" , "3s" , "5s" , "10s"}; //滑到此处时的值
    public static int[] timeResId = {R.mipmap.time , R.mipmap.time_3s, R.mipmap.time_5s, R.mipmap.time_10s};
    /**
     * Countdown delays in milliseconds, matching time by index; index 0 ("关闭") gives 0.
     */
    public static long[] times = {0, 3000, 5000, 10000}; //滑到此处时的值


}
