/*
 * Shows a consent screen in which the user must tick a checkbox before the enter button does
 * anything. The tick state is kept as a Boolean tag on the checkbox image. Enter then requests
 * storage, location, phone state and camera permissions through RxPermissions. If all are granted,
 * it opens HomeActivity and finishes; otherwise a PermissionSettingPopup can take the user to this
 * app's system settings page. The privacy and agreement links open CommonWebViewActivity with URLs
 * from the cached server config, and quit finishes the screen.
 */
package com.dalvanix.screen.ui;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvanix.common.utils.ToastUtil;
import com.dalvanix.screen.R;
import com.dalvanix.screen.api.IuleCache;
import com.dalvanix.screen.base.BaseActivity;
import com.dalvanix.screen.ui.popup.PermissionSettingPopup;
import com.dalvanix.screen.ui.webview.CommonWebViewActivity;
import com.dalvanix.screen.view.OnPressListener;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public class PermissionGuideActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "PermissionGuideActivity";

    private TextView mTv_enter;
    private ImageView mIv_checkbox;

    @Override
    public int getLayoutId() {
        return R.layout.activity_permission_guide;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findView();

    }

    private void findView() {
        mTv_enter = (TextView) findViewById(R.id.tv_enter);
        mIv_checkbox = (ImageView) findViewById(R.id.iv_checkbox);

        mTv_enter.setOnTouchListener(new OnPressListener(mTv_enter, R.drawable.corner_dark_red_bg, R.drawable.corner_red_bg));
        mTv_enter.setOnClickListener(this);

        // The tag must be set before any click, because both click handlers unbox it to Boolean
        // and a null tag would throw.
        mIv_checkbox.setTag(false);
        mIv_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Flips the stored state and keeps the image in step with it, so the tag is the
               // single source the enter handler reads.
               boolean isCheck = !(Boolean) mIv_checkbox.getTag();
               mIv_checkbox.setTag(isCheck);
               mIv_checkbox.setImageResource(isCheck ? R.mipmap.selected_checkbox:R.mipmap.unselected_checkbox);
            }
        });
        mIv_checkbox.setOnTouchListener(new OnPressListener(mIv_checkbox, R.drawable.check_bg, R.drawable.check_un_bg));

        findViewById(R.id.tv_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The config is cached by SplashActivity.requestConfig on success. If that request
                // failed or has not returned, the tap does nothing.
                if(IuleCache.getInstance().getConfigResponse() != null)
                    startActivity(new Intent(PermissionGuideActivity.this, CommonWebViewActivity.class)
                            .putExtra("title", "隐私政策")
                            .putExtra("url", IuleCache.getInstance().getConfigResponse().value.userPrivate));
            }
        });
        findViewById(R.id.tv_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(IuleCache.getInstance().getConfigResponse() != null)
                    startActivity(new Intent(PermissionGuideActivity.this, CommonWebViewActivity.class)
                            .putExtra("title", "用户协议")
                            .putExtra("url", IuleCache.getInstance().getConfigResponse().value.userProtocol));
            }
        });
        findViewById(R.id.tv_quit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Without the tick, no permission request is made and only the toast below is shown.
        if((Boolean) mIv_checkbox.getTag()) {
            new RxPermissions(this)
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.CAMERA)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean isGranted) throws Exception {
                            // RxPermissions emits true only when every requested permission is
                            // granted, so one denial takes the settings-popup branch.
                            if(isGranted) {
                                startActivity(new Intent(PermissionGuideActivity.this, HomeActivity.class));
                                finish();
                            } else {
                                PermissionSettingPopup permissionSettingPopup = new PermissionSettingPopup(PermissionGuideActivity.this);
                                permissionSettingPopup.setConfirmListener(new OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        // Opens the system app-details page for this package (a
                                        // "package:" URI). Any exception, such as no activity
                                        // handling the action, is printed and ignored, so the
                                        // popup just closes.
                                        Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                        localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                                        try {
                                            startActivity(localIntent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                new XPopup.Builder(PermissionGuideActivity.this)
                                        .asCustom(permissionSettingPopup)
                                        .show();
                            }
                        }
                    });
        } else {
            ToastUtil.makeText(this, "请先勾选隐私政策及用户协议").show();
        }
    }


}
