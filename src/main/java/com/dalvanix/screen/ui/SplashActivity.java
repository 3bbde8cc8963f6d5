package com.dalvanix.screen.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dalvanix.ad_core.IuleAdService;
import com.dalvanix.ad_core.base.AdSlotModel;
import com.dalvanix.ad_core.base.Function1;
import com.dalvanix.ad_core.splash.AdSplashInteractionListener;
import com.dalvanix.ad_core.splash.AdSplashSource;
import com.dalvanix.common.net.NetWork;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.screen.R;
import com.dalvanix.screen.api.Api;
import com.dalvanix.screen.api.IuleCache;
import com.dalvanix.screen.api.IuleSubscriber;
import com.dalvanix.screen.base.BaseActivity;
import com.dalvanix.screen.bean.request.ConfigRequset;
import com.dalvanix.screen.bean.request.LoginUserRequset;
import com.dalvanix.screen.bean.response.AdConfigResponse;
import com.dalvanix.screen.bean.response.ConfigResponse;
import com.dalvanix.screen.bean.response.LoginUserResponse;
import com.dalvanix.screen.bean.response.VersionUpdateResponse;
import com.dalvanix.screen.uitl.SPUtil;
import com.dalvanix.upgrade.UpgradePopup;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.animator.EmptyAnimator;
import com.lxj.xpopup.interfaces.OnCancelListener;

import java.util.List;

/**
 * Runs the startup chain. A version check comes first; unless an upgrade dialog is shown,
 * requestConfig, login and requestAdConfig then start together, and cancelling the upgrade dialog
 * also starts them. A successful ad config leads to loadSplashAd, and a failed one goes straight
 * to skipSplashAd. loadSplashAd sends first-start users to PermissionGuideActivity and otherwise
 * renders a splash ad. Skip, time-over, ad error and timeout each end in skipSplashAd, which opens
 * HomeActivity or PermissionGuideActivity based on the combined permission check, then finishes.
 */
public class SplashActivity extends BaseActivity {
    private static final String TAG = "SplashActivity";

    private FrameLayout splash_container;
    private LinearLayout splash_ad_container;
    private List<AdSlotModel> adConfigs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature and full-screen flag are applied before super.onCreate, since window
        // features must be requested before content is added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        splash_container = findViewById(R.id.splash_container);
        splash_ad_container = findViewById(R.id.splash_ad_container);
        // When this launch only brought an existing instance to the front, the activity finishes
        // without running the startup requests again.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        requestVersionUpdate();
    }

    /**
     * checkPermission returns PERMISSION_GRANTED (0) only when all four checks pass. Any single
     * denial makes it -1 and routes to the guide. This activity is finished either way, so it
     * leaves the back stack.
     */
    private void skipSplashAd() {
        if(checkPermission() == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, HomeActivity.class));
        } else {
            startActivity(new Intent(this, PermissionGuideActivity.class));
        }
        finish();
    }

    /**
     * The response is only cached in IuleCache. A failure leaves the cache empty, and
     * PermissionGuideActivity's policy links then do nothing.
     */
    private void requestConfig() {
        Api.getInstance().getApiService().globalConfigRequest(10001, "mineSettingPages", new ConfigRequset())
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<ConfigResponse>>() {
                    @Override
                    public boolean onFailed(Throwable throwable) {
                        return false;
                    }
                    @Override
                    public void onSuccess(BaseHttpRespData<ConfigResponse> data) {
                        IuleCache.getInstance().setConfigResponse(data.getData());
                    }
                });
    }

    /**
     * A stored token is reused as the "token" header at once. Without one, a login request runs,
     * and only on success is the token saved and added as the header.
     */
    private void login() {
        String token = SPUtil.get().getToken();
        if(TextUtils.isEmpty(token)) {
            Api.getInstance().getApiService().login(new LoginUserRequset())
                    .compose(SchedulerApplier.DefaultSchedulers())
                    .subscribe(new IuleSubscriber<BaseHttpRespData<LoginUserResponse>>() {
                        @Override
                        public boolean onFailed(Throwable throwable) {
                            return false;
                        }
                        @Override
                        public void onSuccess(BaseHttpRespData<LoginUserResponse> data) {
                            SPUtil.get().setToKen(data.getData().token);
                            NetWork.get().addExtraMoreHeaders("token", data.getData().token);
                        }
                    });
        } else {
            NetWork.get().addExtraMoreHeaders("token", token);
        }
    }

    /**
     * This request decides whether a splash ad is tried. A failure skips straight to the next
     * screen. On success the slot list is handed to IuleAdService before loadSplashAd asks it for
     * the "splash" slot.
     */
    private void requestAdConfig() {
        Api.getInstance().getApiService().adConfigRequest(10001, "adConfig", new ConfigRequset())
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<AdConfigResponse>>() {
                    @Override
                    public boolean onFailed(Throwable throwable) {
                        skipSplashAd();
                        return false;
                    }

                    @Override
                    public void onSuccess(BaseHttpRespData<AdConfigResponse> data) {
                        adConfigs = data.getData().value;
                        IuleAdService.getInstance().setAdConfig(adConfigs);
                        loadSplashAd();
                    }
                });
    }

    /**
     * Three paths continue the chain with the same three requests: a failure, an error response,
     * or a success with code 110 or lower. A code above 110, for example 111, shows the upgrade
     * dialog, and the chain continues only if that dialog is cancelled.
     */
    private void requestVersionUpdate() {
        Api.getInstance().getApiService().versionUpdateRequest(10001, "version", new ConfigRequset())
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<VersionUpdateResponse>>() {
                    @Override
                    public boolean onFailed(Throwable throwable) {
                        requestConfig();
                        login();
                        requestAdConfig();
                        return false;
                    }

                    @Override
                    public void onError(BaseHttpRespData<BaseHttpRespData<VersionUpdateResponse>> baseHttpRespData) {
                        super.onError(baseHttpRespData);
                        requestConfig();
                        login();
                        requestAdConfig();
                    }

                    @Override
                    public void onSuccess(BaseHttpRespData<VersionUpdateResponse> data) {
                        if(data.getData().value.code > 110) {
                            showUpgradeDialog(data.getData().value);
                        } else {
                            requestConfig();
                            login();
                            requestAdConfig();
                        }
                    }
                });
    }

    /**
     * The first-start flag is set to true in HomeActivity.onCreate. Until then, users go to the
     * permission guide and no ad is loaded.
     */
    private void loadSplashAd() {
        if(!SPUtil.get().getFirstStart()) {
            startActivity(new Intent(getApplicationContext(), PermissionGuideActivity.class));
            finish();
            return;
        }
        //场景调用，拿到广告数据，并且配准监听器，渲染视图
        splash_container.setVisibility(View.VISIBLE);
        // The ad listener's skip and time-over callbacks, plus the error and timeout callbacks,
        // all call skipSplashAd. The click and show callbacks do nothing.
        IuleAdService.getInstance().loadSplashAd(this, "splash")
                .onAdLoad(new Function1<AdSplashSource>() {
                    @Override
                    public void invoke(AdSplashSource adSplashSource) {
                        if (adSplashSource != null)
                            adSplashSource.setAdInteractionListener(new AdSplashInteractionListener() {
                                @Override
                                public void onAdClicked(View view, int type) {
                                }

                                @Override
                                public void onAdShow(View view, int type) {
                                }

                                @Override
                                public void onAdSkip() {
                                    skipSplashAd();
                                }

                                @Override
                                public void onAdTimeOver() {
                                    skipSplashAd();
                                }
                            }).render(splash_ad_container);
                    }
                })
                .onAdError(new Function1<Error>() {
                    @Override
                    public void invoke(Error error) {
                        skipSplashAd();
                    }
                })
                .onTimeout(new Function1<Integer>() {
                    @Override
                    public void invoke(Integer integer) {
                        skipSplashAd();
                    }
                })
                .load();
    }

    /**
     * Left empty, so the base class's setStatusBar is replaced by nothing on this full-screen
     * screen.
     */
    @Override
    protected void setStatusBar() {

    }

    /**
     * isForce equal to 1 is passed as true. Back and outside taps cannot dismiss the popup, so
     * cancelling is the only way in this code for the startup chain to resume.
     */
    private void showUpgradeDialog(VersionUpdateResponse.VersionInfo versionInfo) {
        UpgradePopup upgradePopup = new UpgradePopup(this, versionInfo.versionId, versionInfo.content, versionInfo.isForce == 1, versionInfo.downloadUrl);
        upgradePopup.setCancelListener(new OnCancelListener() {
            @Override
            public void onCancel() {
                requestConfig();
                login();
                requestAdConfig();
            }
        });
        new XPopup.Builder(this)
                .customAnimator(new EmptyAnimator())
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asCustom(upgradePopup)
                .show();
    }

    /**
     * ORs the four results. GRANTED is 0 and DENIED is -1, so for example 0|0|-1|0 gives -1 and
     * any denial makes the whole result non-zero.
     */
    private int checkPermission() {
        PackageManager pm = getPackageManager();
        String packageName = getPackageName();
        int permission = pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, packageName);
        permission |= pm.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, packageName);
        permission |= pm.checkPermission(Manifest.permission.READ_PHONE_STATE, packageName);
        permission |= pm.checkPermission(Manifest.permission.CAMERA, packageName);
        return permission;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

}
