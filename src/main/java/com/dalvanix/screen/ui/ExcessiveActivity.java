/*
 * Shows the activity_excessive layout through BaseActivity, and adds the translucent status bar
 * flag to the window before the base onCreate runs.
 */
package com.dalvanix.screen.ui;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.dalvanix.screen.R;
import com.dalvanix.screen.base.BaseActivity;

public class ExcessiveActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_excessive;
    }

}
