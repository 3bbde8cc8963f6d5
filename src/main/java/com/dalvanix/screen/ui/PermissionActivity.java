/*
 * Screen explaining the permissions the app needs, with a back button and a button that opens this
 * app's system details page. findViewById runs right after super.onCreate, so the layout from
 * getLayoutId must be set by then or the lookups return null.
 */
package com.dalvanix.screen.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.dalvanix.screen.R;
import com.dalvanix.screen.base.BaseActivity;
import com.dalvanix.screen.view.OnPressListener;

/**
 * 权限设置说明页
 */
public class PermissionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes through onBackPressed, so it behaves like the system back key.
                onBackPressed();
            }
        });

        TextView tv_setting = findViewById(R.id.tv_setting);
        tv_setting.setOnTouchListener(new OnPressListener(tv_setting, R.drawable.corner_dark_red_bg, R.drawable.corner_red_bg));
        tv_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开应用详情页
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Uri.fromParts builds package:<this package>, which selects this app's entry on
                // the details screen.
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                // Launch failures, such as no activity for this action, are caught and only
                // printed, so the tap then does nothing.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_permission;
    }
}
