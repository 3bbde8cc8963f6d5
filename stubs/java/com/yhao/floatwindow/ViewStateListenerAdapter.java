// Stand-in for the FloatWindow library (not served by the registry): ViewStateListener with empty bodies.
package com.yhao.floatwindow;

public class ViewStateListenerAdapter implements ViewStateListener {

    public ViewStateListenerAdapter() {
    }

    @Override
    public void onPositionUpdate(int x, int y) {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onMoveAnimStart() {
    }

    @Override
    public void onMoveAnimEnd() {
    }

    @Override
    public void onBackToDesktop() {
    }
}
