/*
 * Carries what a record menu needs from its host: recording flag, elapsed time, dismissal
 * listener, and anchor coordinates.
 */
package com.dalvanix.screen.window.menu;

import com.yhao.floatwindow.ViewStateListenerAdapter;

/**
 * 展开结束录屏功能模块
 *  展开结束录屏图标后需要向录屏界面传入
 * 1.录屏状态isRecord
 * 2.录屏时间recordTime
 * 3.关闭监听事件
 */
public class RecordControl {
    /**
     * 录屏状态
     */
    public Boolean isRecord = false;
    /**
     * 录屏时间
     */
    public long recordTime;
    /**
     * 关闭监听事件
     */
    public ViewStateListenerAdapter viewStateListenerAdapter;

    public int x;
    /**
     * Anchor that both menus use to place themselves vertically.
     */
    public int y;
}
