// Stand-in for the FloatWindow library (not served by the registry): which screen side a ratio refers to.
package com.yhao.floatwindow;

public class Screen {
    public static final int width = 0;
    public static final int height = 1;
}
