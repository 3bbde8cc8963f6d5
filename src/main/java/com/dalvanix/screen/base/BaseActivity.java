/*
 * Holds the behaviour shared by the app's activities: a light status bar, interstitial ads capped
 * per day, a daily count of record events, a one-time score popup and overlay-permission requests.
 * The daily counters and flags live in SPUtil preferences, keyed by a date string built from
 * Calendar. The interstitial flow goes from triggerAd to loadInterstitialAd and then to the ad's
 * render callback. The permission flow goes from request to requestAlertWindowPermission and then
 * to onActivityResult, which passes the outcome to every queued listener.
 */
package com.dalvanix.screen.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.Log;

import com.dalvanix.ad_core.IuleAdService;
import com.dalvanix.ad_core.base.Function1;
import com.dalvanix.ad_core.interstitial.AdInterstitialInteractionListener;
import com.dalvanix.ad_core.interstitial.AdInterstitialRender;
import com.dalvanix.ad_core.interstitial.AdInterstitialSource;
import com.dalvanix.common.base.activity.CommonActivity;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.net.rxjava.Subscriber;
import com.dalvanix.common.utils.DeviceInfoUtil;
import com.dalvanix.score.ScoreUtil;
import com.dalvanix.screen.api.Api;
import com.dalvanix.screen.api.IuleCache;
import com.dalvanix.screen.bean.request.ConfigRequset;
import com.dalvanix.screen.bean.response.InterstitialConfigResponse;
import com.dalvanix.screen.ui.popup.InspirePopup;
import com.dalvanix.screen.ui.webview.CommonWebViewActivity;
import com.dalvanix.screen.uitl.SPUtil;
import com.jaeger.library.StatusBarUtil;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.XPopupCallback;
import com.umeng.analytics.MobclickAgent;
import com.yhao.floatwindow.PermissionListener;
import com.yhao.floatwindow.PermissionUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class BaseActivity extends CommonActivity {

    private static final String TAG = "BaseActivity";
    /**
     * Callers waiting for the overlay-permission result. The list is created lazily in request and
     * cleared after each outcome.
     */
    private List<PermissionListener> mPermissionListenerList;
    /**
     * Single forwarding listener that onActivityResult calls; it relays to every entry in
     * mPermissionListenerList and is created together with that list.
     */
    private PermissionListener mPermissionListener;

    //插屏广告插屏广告标记
    private boolean adShowing = false;

    /**
     * Non-null while the rewarded popup is created or showing; it is reset to null on cancel or
     * dismiss so threeTriggerAd can build a new one.
     */
    private InspirePopup inspirePopup;
    /**
     * The interstitial currently loaded; closeInterstitialAd destroys it and clears this field.
     */
    private AdInterstitialSource source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses can override setStatusBar to change or skip this styling.
        setStatusBar();
    }

    protected void setStatusBar() {
        // An opaque light grey with alpha 0 adds no translucent overlay; light mode then gives
        // dark status-bar icons.
        StatusBarUtil.setColor(this, Color.parseColor("#fff5f6f7"), 0);
        StatusBarUtil.setLightMode(this);
    }

    /**
     * 触发广告
     */
    public void triggerAd() {
        // Server config decides two things: the isShow flag gates whether any ad loads, and
        // interstitialTime caps how many show per day.
        Api.getInstance().getApiService().interstitialConfigRequest(10001,
                        "adShowTimes", new ConfigRequset())
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new Subscriber<BaseHttpRespData<InterstitialConfigResponse>>() {

                    @Override
                    public void onSuccess(BaseHttpRespData<InterstitialConfigResponse> respData) {
                        Log.d("BaseActivity", "versionUpdateResponse");
                        if (respData.getData().value.isShow == 1) {
                            // 是否展示插屏广告 1是 0否
                            loadInterstitialAd(respData.getData().value.interstitialTime);
                        }
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        // A failed config request loads no ad.
                        return false;
                    }
                });
    }

    /**
     * 广告关闭
     */
    public void closeInterstitialAd() {
        //广告关闭
        if (source != null) {
            source.destroy();
            // Clearing the field makes repeated close calls do nothing.
            source = null;
        }
    }

    private void loadInterstitialAd(int interstitialTime) {
        // While an interstitial is on screen, new requests are ignored.
        if (adShowing) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        StringBuilder todayDate = new StringBuilder();
        // The day key is yyyyMMdd: year, month 1-12 and day with two digits each, so no two days
        // share a key.
        todayDate.append(calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100
                + calendar.get(Calendar.DAY_OF_MONTH));

        // The count of ads already shown today. With interstitialTime 3, a count of 2 loads one
        // more ad and a count of 3 loads none.
        int count = SPUtil.get().getInterstitialCount(todayDate.toString());
        if (count < interstitialTime) {
            // The count is computed now but saved only when an ad renders, so a failed or empty
            // load does not use up the daily quota.
            int finalCount = count + 1;
            IuleAdService.getInstance().loadInterstitialAd(this, "lock_page").onAdLoad(new Function1<List<AdInterstitialSource>>() {
                @Override
                public void invoke(List<AdInterstitialSource> adInterstitialSources) {
                    Log.d("interstitial", String.valueOf(adInterstitialSources));
                    // A null or empty list means no ad was filled; only the first source is used.
                    if (adInterstitialSources != null && adInterstitialSources.size() != 0) {
                        source = adInterstitialSources.get(0);
                        //注册广告互动
                        source.setAdInterstitialInteractionListener(new AdInterstitialInteractionListener() {
                            @Override
                            public void onRenderSuccess(AdInterstitialRender render) {
                                // Set before show, so any loadInterstitialAd call during the
                                // display returns early.
                                adShowing = true;
                                render.show(BaseActivity.this);
                                // Saved under the date key captured at load time, so an ad that
                                // renders just after midnight counts toward the previous day.
                                SPUtil.get().setInterstitialCount(todayDate.toString(), finalCount);
                            }

                            @Override
                            public void onAdClose() {
                                super.onAdClose();
                                adShowing = false;
                            }
                        }).render();
                    }
                }
            }).onAdError(new Function1<Error>() {
                @Override
                public void invoke(Error error) {
                    // Load errors are only logged, and today's count stays as it is.
                    Log.d("interstitial", error.getMessage());
                }
            }).load();
        }
    }


    /**
     * 触发评分
     */
    public void showScorePopup() {
        //如果用户未关闭切已使用最锁屏至少1次弹出
        if (SPUtil.get().getRecordCount() >= 1 && !SPUtil.get().getScore()) {
            // Brings the app to the front if it is in the background, then waits for it below.
            if (!DeviceInfoUtil.getInstance().isRunningForeground(this)) {
                DeviceInfoUtil.getInstance().setTopApp(this);
            }
            // Checks every 100 ms for up to 2 s. If the app never reaches the foreground, no popup
            // shows and the score flag stays false, so a later call tries again.
            new CountDownTimer(2000, 100) {
                @Override
                public void onTick(long l) {
                    if (DeviceInfoUtil.getInstance().isRunningForeground(getApplicationContext())) {
                        cancel();
                        // Marked before showing, so the guide appears at most once even if the
                        // user dismisses it.
                        SPUtil.get().setScore(true);
                        ScoreUtil.getInstance().showScoreGuidePopup(BaseActivity.this, new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // Confirm opens the feedback page only when a cached config
                                // exists; otherwise confirm does nothing.
                                if (null != IuleCache.getInstance().getConfigResponse()) {
                                    startActivity(new Intent(BaseActivity.this, CommonWebViewActivity.class)
                                            .putExtra("title", "反馈")
                                            .putExtra("url", IuleCache.getInstance().getConfigResponse().value.feedback));
                                }
                            }
                        });
                    }
                }

                @Override
                public void onFinish() {

                }
            }.start();
        }
    }

    /**
     * 关闭激励广告
     */
    public void closeThreeTriggerAd() {
        // 如果三次广告弹出
        if (null != inspirePopup) {
            // This only dismisses the popup; the field is cleared by the popup's cancel and
            // dismiss callbacks.
            inspirePopup.dismiss();
        }
    }

    /**
     * 触发激励广告
     *
     * @return 当天未满三次时返回 true
     */
    public boolean threeTriggerAd() {
        // Count stored for the current day key; it is reset below when the stored day differs.
        int recordCount = SPUtil.get().getRecordCount();
        Log.i(TAG, "threeTriggerAd: ");
        Calendar calendar = Calendar.getInstance();
        StringBuilder todayDate = new StringBuilder();
        // Year, month and day are appended without zero padding; this key is compared with the
        // stored last-record and inspire values.
        todayDate.append(calendar.get(Calendar.YEAR)).append(calendar.get(Calendar.MONTH) + 1)
                .append(calendar.get(Calendar.DAY_OF_MONTH));
        // On the first call of a new day, the stored day moves forward and the count restarts from
        // 0.
        if (!SPUtil.get().getLastRecordTime().equals(todayDate.toString())) {
            SPUtil.get().setLastRecordTime(todayDate.toString());
            SPUtil.get().setRecordCount(0);
            recordCount = 0;
        }
        // The first call of a day gives 1 and the second gives 2; both are saved and return true.
        // The third call reaches 3 and falls through without saving.
        recordCount++;
        if (recordCount < 3) {
            SPUtil.get().setRecordCount(recordCount);
            return true;
        }
        // If the stored inspire key already equals today's key, no popup is shown and the else
        // branch only saves the count and broadcasts.
        if (!SPUtil.get().getInspire().equals(todayDate.toString())) {
            Log.i(TAG, "threeTriggerAd: 触发三次广告");
            if (!DeviceInfoUtil.getInstance().isRunningForeground(this)) {
                DeviceInfoUtil.getInstance().setTopApp(this);
            }
            // Checks every 100 ms for up to 1 s. If the app is not in the foreground by then,
            // nothing shows, and on this path the count of 3 is not saved.
            new CountDownTimer(1000, 100) {
                @Override
                public void onTick(long l) {
                    if (DeviceInfoUtil.getInstance().isRunningForeground(getApplicationContext())) {
                        cancel();
                        // A non-null popup means one is already up, so no second one is built.
                        if (null == inspirePopup) {
                            inspirePopup = new InspirePopup(BaseActivity.this);
                            inspirePopup.setOnCancelListener(new OnCancelListener() {
                                @Override
                                public void onCancel() {
                                    // Cancelling counts as one more record. The stored value is
                                    // still the one from before this call, so a stored 2 becomes
                                    // 3, and listeners are told through the broadcast.
                                    SPUtil.get().setRecordCount(SPUtil.get().getRecordCount() + 1);
                                    sendBroadcast(new Intent("broadcast_record"));
                                    inspirePopup = null;
                                }
                            });
                            new XPopup.Builder(BaseActivity.this)
                                    .setPopupCallback(new XPopupCallback() {
                                        @Override
                                        public void onCreated() {

                                        }

                                        @Override
                                        public void beforeShow() {

                                        }

                                        @Override
                                        public void onShow() {

                                        }

                                        @Override
                                        public void onDismiss() {
                                            // Clearing the field on dismiss lets a later
                                            // third-or-more call create a fresh popup.
                                            inspirePopup = null;
                                        }

                                        @Override
                                        public boolean onBackPressed() {
                                            return false;
                                        }
                                    })
                                    .asCustom(inspirePopup)
                                    .show();
                        }
                    }
                }

                @Override
                public void onFinish() {

                }
            }.start();
        } else {
            // From the third call on, each call saves the raised count (3, 4, …) and sends the
            // broadcast again.
            SPUtil.get().setRecordCount(recordCount);
            sendBroadcast(new Intent("broadcast_record"));
            Log.i(TAG, "threeTriggerAd: 已经点击过激励广告");
        }
        // Only the first two calls of a day return true.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume and onPause are reported in pairs so the analytics SDK can time the session.
        MobclickAgent.onResume(getBaseContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(getBaseContext());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void request(Context context, PermissionListener listener) {
        // When the permission is already granted, the caller is answered at once and nothing is
        // queued.
        if (PermissionUtil.hasPermission(context)) {
            listener.onSuccess();
            return;
        }
        // The list and the forwarding listener are created once per activity instance and reused
        // by later requests.
        if (mPermissionListenerList == null) {
            mPermissionListenerList = new ArrayList<>();
            mPermissionListener = new PermissionListener() {
                @Override
                public void onSuccess() {
                    // Clearing after the loop means each queued listener is called exactly once
                    // per outcome.
                    for (PermissionListener permissionListener : mPermissionListenerList) {
                        permissionListener.onSuccess();
                    }
                    mPermissionListenerList.clear();
                }

                @Override
                public void onFail() {
                    for (PermissionListener permissionListener : mPermissionListenerList) {
                        permissionListener.onFail();
                    }
                    mPermissionListenerList.clear();
                }
            };
        }
        // Every call made while the permission is missing queues its listener and opens the
        // settings screen again.
        mPermissionListenerList.add(listener);
        requestAlertWindowPermission();
    }

    private void requestAlertWindowPermission() {
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + getPackageName()));
            // This request code is the one onActivityResult matches.
            startActivityForResult(intent, 1006);
        } catch (Exception e) {
            // If the settings screen cannot be opened, every queued caller fails at once.
            for (PermissionListener permissionListener : mPermissionListenerList) {
                permissionListener.onFail();
            }
            mPermissionListenerList.clear();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The listener is gone when the activity was recreated while the settings screen was open.
        if (requestCode == 1006 && mPermissionListener != null) {
            // The outcome comes from re-checking the permission, not from resultCode.
            if (PermissionUtil.hasPermission(getApplicationContext())) {
                mPermissionListener.onSuccess();
            } else {
                mPermissionListener.onFail();
            }
        }
    }

}
