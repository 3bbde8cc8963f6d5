/*
 * Base fragment that inflates the subclass's layout and calls onFragmentResume either from
 * onResume when the visible hint is already set, or from setUserVisibleHint(true) on a page that
 * is already resumed; a later resume of a visible page calls it again.
 */
package com.dalvanix.common.base.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Fragment基类：加载布局；页面对用户可见时回调 onFragmentResume
 */
public abstract class CommonFragment extends Fragment {

    protected abstract int getLayoutId();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    public <T extends View> T findViewById(int id) {
        // getView() is null before onCreateView returns or after the view is destroyed, so a call
        // then throws NullPointerException; the result is cast unchecked to T.
        return getView().findViewById(id);
    }

    @Override
    public void onResume() {
        super.onResume();
        // ViewPager 中未选中的页面也会 resume，只在当前可见页回调
        if (getUserVisibleHint()) {
            onFragmentResume();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 切换到已 resume 的页面
        if (isVisibleToUser && isResumed()) {
            onFragmentResume();
        }
    }

    /**
     * 页面对用户可见
     */
    public void onFragmentResume() {
    }
}
