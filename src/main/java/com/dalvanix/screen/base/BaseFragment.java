package com.dalvanix.screen.base;

import com.dalvanix.common.base.fragment.CommonFragment;

// Fragment基类
public abstract class BaseFragment extends CommonFragment {
}
