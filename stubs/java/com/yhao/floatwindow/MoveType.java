// Stand-in for the FloatWindow library (not served by the registry): move types. inactive: the window
// can't be dragged; any other type (slide is the default, the app also uses 5) is dragged and then slides
// to the nearer screen edge, offset by the builder's slide margins.
package com.yhao.floatwindow;

public class MoveType {
    public static final int inactive = 1;
    public static final int slide = 3;
}
