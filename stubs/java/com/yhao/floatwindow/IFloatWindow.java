// Stand-in for the FloatWindow library (not served by the registry): the window handle FloatWindow.get returns.
package com.yhao.floatwindow;

import android.view.View;

public abstract class IFloatWindow {

    public abstract void show();

    public abstract void hide();

    public abstract int getX();

    public abstract int getY();

    public abstract View getView();

    public abstract void updateX(int x);

    /** Resizes the window. */
    public abstract void updateSzie(int width, int height);

    /** Moves the window to x, y. */
    public abstract void floatXy(int x, int y);

    public abstract FloatWindow.B getB();
}
