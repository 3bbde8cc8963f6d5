/*
 * Drives the home screen of a screen recorder: it loads the recording settings from SPUtil into
 * fields and views, lets the user change them through press-styled buttons and RadioPopup menus,
 * and starts or stops recording through a bound RecordService. Record requests come from the
 * record button, from broadcasts sent by the floating window or notification, from a shake and
 * from a ringing phone. Start requests pass through mOnClickRecordListener, startCapturing, record
 * and startRecord. Stop requests from the button and from shake or ringing go straight to
 * stopRecord. The service callbacks then update the button, notification, floating window and
 * completion popup. onViewCreated wires everything in a fixed order, and onDestroy undoes each
 * binding, receiver and listener it set up.
 */
package com.dalvanix.screen.ui.home.fragment;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.projection.MediaProjection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.dalvanix.common.ActivityCollector;
import com.dalvanix.common.base.adapter.OnItemClickListener;
import com.dalvanix.common.utils.DateUtil;
import com.dalvanix.common.utils.DeviceInfoUtil;
import com.dalvanix.common.utils.FileUtil;
import com.dalvanix.common.utils.ToastUtil;
import com.dalvanix.screen.App;
import com.dalvanix.screen.R;
import com.dalvanix.screen.api.IuleCache;
import com.dalvanix.screen.base.BaseActivity;
import com.dalvanix.screen.base.BaseFragment;
import com.dalvanix.screen.config.RecordConfig;
import com.dalvanix.screen.service.RecordManage;
import com.dalvanix.screen.service.RecordService;
import com.dalvanix.screen.service.ScreenshotsService;
import com.dalvanix.screen.ui.HomeActivity;
import com.dalvanix.screen.ui.PermissionActivity;
import com.dalvanix.screen.ui.home.activity.SettingActivity;
import com.dalvanix.screen.ui.manage.bean.VideoUpdateBean;
import com.dalvanix.screen.ui.notification.RecordNotification;
import com.dalvanix.screen.ui.player.IulePlayerActivity;
import com.dalvanix.screen.ui.popup.PermissionFloatPopup;
import com.dalvanix.screen.ui.popup.RadioPopup;
import com.dalvanix.screen.ui.popup.RecordCompletePopup;
import com.dalvanix.screen.ui.webview.CommonWebViewActivity;
import com.dalvanix.screen.uitl.CheckActivityLifecycleCallbacks;
import com.dalvanix.screen.uitl.IulePhoneCallListener;
import com.dalvanix.screen.uitl.NotificationUtil;
import com.dalvanix.screen.uitl.SPUtil;
import com.dalvanix.screen.uitl.SensorManagerHelper;
import com.dalvanix.screen.uitl.ToastCountDown;
import com.dalvanix.screen.view.OnPressListener;
import com.dalvanix.screen.window.FloatRecord;
import com.dalvanix.screen.window.FloatRecordComplete;
import com.dalvanix.screen.window.FloatScreenshots;
import com.jaeger.library.StatusBarUtil;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yhao.floatwindow.FloatWindow;
import com.yhao.floatwindow.PermissionListener;
import com.yhao.floatwindow.PermissionUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * The state is kept in fields because the click listeners, the broadcast receiver and the service
 * callback all read and write the same settings, views and recordService reference.
 */
public class HomeFragment extends BaseFragment {


    /**
     * 摇一摇服务
     */
    private SensorManagerHelper mSensorManagerHelper;
    private TextView mTv_cache;//缓存
    private TextView mTv_direction, mTv_auido, mTv_time, mTv_resolution, mTv_definition, mTv_fps;
    private ImageView mIv_direction, mIv_resolution, mIv_audio, mIv_time, mIv_definition, mIv_fps,
            mIv_unfold, mIv_record;
    private TextView mTv_start_record;//开始录制
    private TextView mTextView;//内存大小显示
    private LinearLayout mLL_menu, mLL_menu1;
    private LinearLayout mLl_unfold;
    private TextView mTv_unfold;
    /**
     * Height of one measured menu row. It stays 0 until the first pre-draw pass in measureView
     * runs.
     */
    private int mMenuHeight1;
    /**
     * Expanded menu height, always twice mMenuHeight1. For example, a 120 px row gives 120 px
     * collapsed and 240 px expanded.
     */
    private int mMenuHeight;
    private static final String TAG = "HomeFragment";

    /**
     * An index into RecordConfig.time, timeResId and times, not a number of seconds. The matching
     * delay in milliseconds is kept in time.
     */
    private int mCountdown;//设置延时时间
    /**
     * 0 is shown as portrait ("竖屏") and any other value as landscape ("横屏").
     */
    private int mOrientation;//设置屏幕方向
    /**
     * Boxed Boolean refreshed from SPUtil in initVideoDefaultParameter and unboxed in
     * resumeRecordConfig, so it must be loaded before that method runs.
     */
    private Boolean mAudio;//设置是否无声
    /**
     * Non-null only while a countdown is running. record() starts a new countdown only when this
     * is null, and onDestroy disposes it.
     */
    Disposable mDisposable;
    private LinearLayout mLl_audio;
    /**
     * mFps, mBitrate and mResolution are indices into the matching RecordConfig arrays, as saved
     * by SPUtil. They must stay within those arrays' bounds.
     */
    private int mFps;
    private int mBitrate;
    private int mResolution;
    private RecordNotification mRecordNotification;
    /**
     * Completion popups built while the counter CheckActivityLifecycleCallbacks.activityAount was
     * 0. They are shown and cleared in onStart.
     */
    private List<BasePopupView> mPopupViews = new ArrayList<>();
    private FloatRecordComplete mFloatRecordComplete;
    private IulePhoneCallListener mIulePhoneCallListener;

    /**
     * Null until onServiceConnected runs. Every start and stop path checks it before use except
     * startScreenCapture.
     */
    private RecordService recordService;
    /**
     * Created here for the host activity, but the audio branch of the record click replaces it
     * with one bound to the current top activity.
     */
    private RxPermissions mRxPermissions;
    /**
     * Countdown delay in milliseconds taken from RecordConfig.times. A value of 0 or less starts
     * recording at once.
     */
    private long time;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The init calls run in dependency order. initVideoDefaultParameter fills the index fields
        // before any view reads them, and initSettingsOperation and initRecord find the views that
        // resumeRecordConfig and the start and stop view updates dereference.
        super.onViewCreated(view, savedInstanceState);
        mRxPermissions = new RxPermissions(getActivity());
        initVideoDefaultParameter();
        findViews();
        initMenu();
        measureView();
        initRecord();
        initSettingsOperation();
        // Makes the status bar translucent over the view with id view, then switches its icons to
        // light mode for the light background.
        StatusBarUtil.setTranslucentForImageViewInFragment(getActivity(), 0, findViewById(R.id.view));
        StatusBarUtil.setLightMode(getActivity());
        register();
        checkFloat();
        // The notification object is always created so the start and stop view updates can reuse
        // it, but it is only posted while the notification setting is on.
        mRecordNotification = new RecordNotification(getContext());
        if (SPUtil.get().getNotification()) {
            mRecordNotification.send();
        }

        // recordService stays null until onServiceConnected runs. Until then the record click,
        // shake and ringing handlers take it as not recording.
        registerReceiver();
        Intent intent = new Intent(getActivity(), RecordService.class);
        // BIND_AUTO_CREATE creates RecordService if it is not running. onDestroy unbinds with the
        // same connection object.
        getActivity().bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 注册广播接收者
     */
    private void registerReceiver() {
        // Collects every action that the floating window, the notification and the screenshot or
        // record-complete windows send back to this fragment. Each action is handled by one branch
        // of mBroadcastReceiver.onReceive.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("broadcast_record");
        intentFilter.addAction("broadcast_screenshot");
        intentFilter.addAction(ScreenshotsService.BROADCAST_SCREENSHOTS);
        intentFilter.addAction(FloatRecord.FLOAT_RECORD);
        intentFilter.addAction(FloatRecord.FLOAT_SETTING);
        intentFilter.addAction(FloatRecord.FLOAT_HOME);
        intentFilter.addAction("broadcast_close");
        intentFilter.addAction(FloatRecordComplete.RECORD_COMPLETE_POPUP_OPEN_VIDEO);
        intentFilter.addAction(FloatRecordComplete.RECORD_COMPLETE_POPUP_SHARE);
        intentFilter.addAction("float_screenshots_share");
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions. The receiver is
        // registered on the activity and removed in onDestroy.
        ContextCompat.registerReceiver(getActivity(), mBroadcastReceiver, intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * 检查悬浮窗 如果没有开启显示开启提示框
     */
    private void checkFloat() {
        // Without overlay permission, shows an explanation popup whose confirm button asks
        // BaseActivity to request the permission. With the permission already granted, the
        // floating record window is shown at once.
        if (!PermissionUtil.hasPermission(App.getContext())) {
            PermissionFloatPopup permissionFloatPopup = new PermissionFloatPopup(getContext());
            // Cancelling the popup does nothing, so the floating window simply stays hidden.
            permissionFloatPopup.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel() {

                }
            });
            permissionFloatPopup.setOnConfirmListener(new OnConfirmListener() {
                @Override
                public void onConfirm() {
                    ((BaseActivity) getActivity()).request(App.getContext(), new PermissionListener() {
                        @Override
                        public void onSuccess() {
                            // On success the app-wide floating record window is shown.
                            App.get().getFloatRecord().show();
                        }

                        @Override
                        public void onFail() {
                            // Even after a failure the permission is checked again once the
                            // one-second timer finishes. If it has been granted by then, onSuccess
                            // runs and the window appears.
                            new CountDownTimer(1000, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {

                                }

                                @Override
                                public void onFinish() {
                                    if (PermissionUtil.hasPermission(App.getContext())) {
                                        onSuccess();
                                    }
                                }
                            }.start();
                        }
                    });
                }
            });
            new XPopup.Builder(getContext())
                    .asCustom(permissionFloatPopup).show();
        } else {
            App.get().getFloatRecord().show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        fragmentState = true;
        // Shows each completion popup that the onStop service callback queued, then clears the
        // list so no popup is shown twice.
        for (int i = 0; i < mPopupViews.size(); i++) {
            mPopupViews.get(i).show();
        }
        mPopupViews.clear();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        fragmentState = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        fragmentState = false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 注册摇一摇服务
     */
    private void register() {
        mSensorManagerHelper = new SensorManagerHelper(getContext());
        // The shake listener acts only when the shake setting is on and the service is recording.
        // It then stops the recording, sets sensor and shows a "录制结束" toast.
        mSensorManagerHelper.setOnShakeListener(new SensorManagerHelper.OnShakeListener() {
            @Override
            public void onShake() {
                if (SPUtil.get().getShake()) {
                    if (recordService != null && recordService.isRunning()) {
                        sensor = true;
                        stopRecord();
                        ToastUtil.makeText(getContext(), "录制结束").show();
                    }
                }
            }
        });
        // Phone-call handling is attached here too. unregister only stops the sensor, so the phone
        // listener is removed separately in onDestroy.
        telephony();
    }

    /**
     * 注册电话服务
     */
    private void telephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // Any exception while attaching the call listener is swallowed. The fragment then runs
            // without the ringing handler.
            try {
                mIulePhoneCallListener = new IulePhoneCallListener();
                mIulePhoneCallListener.setCallListener(new IulePhoneCallListener.CallListener() {
                    @Override
                    public void onCallRinging() {
                        // A ringing call stops an active recording only when the phone setting is
                        // on. Unlike the shake path, no toast is shown.
                        if (SPUtil.get().getPhone()) {
                            if (recordService != null && recordService.isRunning()) {
                                stopRecord();
                            }
                        }

                    }
                });
                telephonyManager.listen(mIulePhoneCallListener,
                        PhoneStateListener.LISTEN_CALL_STATE);
            } catch (Exception e) {

            }
        }
    }

    /**
     * 注销摇一摇服务
     */
    private void unregister() {
        // The helper is stopped and nulled, so a second call does nothing.
        if (mSensorManagerHelper != null) {
            mSensorManagerHelper.stop();
            mSensorManagerHelper = null;
        }
    }

    /**
     * 初始化开始录制的参数
     */
    private void initVideoDefaultParameter() {
        // Reloads every recording setting from SPUtil into the fields. It is called at creation,
        // from resumeRecordConfig on each resume, and again from startCapturing after the overlay
        // permission is granted there.
        mFps = SPUtil.get().getFps();
        mBitrate = SPUtil.get().getBitrate();
        mResolution = SPUtil.get().getResolution();
        mCountdown = SPUtil.get().getCountdown();
        // Without overlay permission the countdown is forced to index 0 (no delay) in the field
        // only. The stored value is untouched, so the saved delay returns once permission is
        // granted.
        if (!PermissionUtil.hasPermission(getContext())) {
            mCountdown = 0;
        }
        mOrientation = SPUtil.get().getOrientation();
        mAudio = SPUtil.get().getAudio();
    }

    /**
     * Wires the direction, audio, countdown, resolution, definition, fps and setting buttons. Each
     * one writes its choice straight to SPUtil and updates its own icon and label.
     */
    private void initSettingsOperation() {
        //点击方向按钮
        LinearLayout ll_direction = findViewById(R.id.ll_direction);
        mIv_direction = findViewById(R.id.iv_direction);

        // OnPressListener gets the icon view and two backgrounds, one used while the row is
        // pressed and one otherwise. The same pattern is used for every settings row.
        ll_direction.setOnTouchListener(new OnPressListener(mIv_direction, R.drawable.circle_red_press_bg,
                R.drawable.circle_red_bg));
        mTv_direction = findViewById(R.id.tv_direction);
        ll_direction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles from the stored value rather than mOrientation. For example, a stored 0
                // becomes 1, which shows scr_heng and "横屏". mOrientation only catches up on the
                // next initVideoDefaultParameter.
                int direction = SPUtil.get().getOrientation() == 0 ? 1 : 0;
                mIv_direction.setImageResource(direction == 0 ? R.mipmap.scr_shu : R.mipmap.scr_heng);
                mTv_direction.setText(direction == 0 ? "竖屏" : "横屏");
                SPUtil.get().setOrientation(direction);
            }
        });

        //点击音频按钮
        mLl_audio = findViewById(R.id.ll_audio);
        mIv_audio = findViewById(R.id.iv_audio);
        mTv_auido = findViewById(R.id.tv_auido);
        // The press backgrounds follow the audio state: red while on, gray while off.
        if (SPUtil.get().getAudio()) {
            mLl_audio.setOnTouchListener(new OnPressListener(mIv_audio, R.drawable.circle_red_press_bg,
                    R.drawable.circle_red_bg));
        } else {
            mLl_audio.setOnTouchListener(new OnPressListener(mIv_audio, R.drawable.circle_gray1_bg,
                    R.drawable.circle_gray_bg));
        }

        mLl_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored audio flag and updates the icon, background and label. It also
                // installs a new OnPressListener so the press effect matches the new state.
                if (!SPUtil.get().getAudio()) {
                    mIv_audio.setImageResource(R.mipmap.mic_on);
                    mIv_audio.setBackgroundResource(R.drawable.circle_red_bg);
                    mTv_auido.setText("开启");
                    mLl_audio.setOnTouchListener(new OnPressListener(mIv_audio, R.drawable.circle_red_press_bg,
                            R.drawable.circle_red_bg));
                    SPUtil.get().setAudio(true);
                } else {
                    mIv_audio.setImageResource(R.mipmap.mic_off);
                    mIv_audio.setBackgroundResource(R.drawable.circle_gray_bg);
                    mTv_auido.setText("关闭");
                    mLl_audio.setOnTouchListener(new OnPressListener(mIv_audio, R.drawable.circle_gray1_bg,
                            R.drawable.circle_gray_bg));
                    SPUtil.get().setAudio(false);
                }
            }
        });
        //点击延时录制
        LinearLayout ll_time = findViewById(R.id.ll_time);
        mIv_time = findViewById(R.id.iv_time);
        mTv_time = findViewById(R.id.tv_time);
        ll_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing a countdown needs overlay permission. Without it a permission popup
                // comes first, and the delay menu opens only after permission is granted,
                // including a grant detected by the one-second recheck.
                if (!PermissionUtil.hasPermission(getContext())) {
                    PermissionFloatPopup permissionFloatPopup = new PermissionFloatPopup(getContext());
                    new XPopup.Builder(getContext())
                            .asCustom(permissionFloatPopup).show();
                    permissionFloatPopup.setOnConfirmListener(new OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            ((BaseActivity) getActivity()).request(getActivity(), new PermissionListener() {
                                @Override
                                public void onSuccess() {
                                    showRadioPopup(RecordConfig.time, mCountdown, ll_time, new OnItemClickListener<String>() {
                                        @Override
                                        public Boolean onClick(int position, String s) {
                                            // The chosen position becomes the countdown index.
                                            // Position 0 shows a gray background for no delay, and
                                            // any other position shows red. time is set from
                                            // RecordConfig.times, so the next record() uses the
                                            // new delay.
                                            mCountdown = position;
                                            if (position == 0) {
                                                mIv_time.setBackgroundResource(R.drawable.circle_gray_bg);
                                            } else {
                                                mIv_time.setBackgroundResource(R.drawable.circle_red_bg);
                                            }
                                            mIv_time.setImageResource(RecordConfig.timeResId[position]);
                                            mTv_time.setText(s);
                                            time = RecordConfig.times[position];
                                            SPUtil.get().setCountdown(position);
                                            Log.i(TAG, "onClick: " + mCountdown);
                                            return null;
                                        }
                                    });
                                }

                                @Override
                                public void onFail() {
                                    // The permission is checked again once the one-second timer
                                    // finishes. If it has been granted by then, onSuccess opens
                                    // the delay menu.
                                    new CountDownTimer(1000, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {

                                        }

                                        @Override
                                        public void onFinish() {
                                            if (PermissionUtil.hasPermission(App.getContext())) {
                                                onSuccess();
                                            }
                                        }
                                    }.start();
                                }
                            });

                        }
                    });
                    // Cancelling the permission popup only shows a toast asking the user to enable
                    // the overlay permission. The countdown stays unchanged.
                    permissionFloatPopup.setOnCancelListener(new OnCancelListener() {
                        @Override
                        public void onCancel() {
                            ToastUtil.makeText(getContext(), "请先开启悬浮窗权限").show();
                        }
                    });

                } else {
                    // Same handling as the permission-granted path above, but the delay menu opens
                    // at once.
                    showRadioPopup(RecordConfig.time, mCountdown, ll_time, new OnItemClickListener<String>() {
                        @Override
                        public Boolean onClick(int position, String s) {
                            mCountdown = position;
                            if (position == 0) {
                                mIv_time.setBackgroundResource(R.drawable.circle_gray_bg);
                            } else {
                                mIv_time.setBackgroundResource(R.drawable.circle_red_bg);
                            }
                            mIv_time.setImageResource(RecordConfig.timeResId[position]);
                            mTv_time.setText(s);
                            time = RecordConfig.times[position];
                            SPUtil.get().setCountdown(position);

                            return null;
                        }
                    });
                }
            }
        });
        //点击分辨率
        LinearLayout ll_resolution = findViewById(R.id.ll_resolution);
        mIv_resolution = findViewById(R.id.iv_resolution);
        mTv_resolution = findViewById(R.id.tv_resolution);
        ll_resolution.setOnTouchListener(new OnPressListener(mIv_resolution, R.drawable.circle_red_press_bg,
                R.drawable.circle_red_bg));
        ll_resolution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current mResolution preselects the row. The chosen index is saved and
                // indexes both resolutionResId and the label.
                showRadioPopup(RecordConfig.resolution, mResolution, ll_resolution, new OnItemClickListener<String>() {
                    @Override
                    public Boolean onClick(int position, String s) {
                        mResolution = position;
                        mIv_resolution.setImageResource(RecordConfig.resolutionResId[position]);
                        mTv_resolution.setText(s);
                        SPUtil.get().setResolution(position);
                        return null;
                    }
                });
            }
        });
        //点击清晰度
        LinearLayout ll_definition = findViewById(R.id.ll_definition);
        mIv_definition = findViewById(R.id.iv_definition);
        ll_definition.setOnTouchListener(new OnPressListener(mIv_definition, R.drawable.circle_red_press_bg,
                R.drawable.circle_red_bg));
        mTv_definition = findViewById(R.id.tv_definition);
        ll_definition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mBitrate is the definition index. The label comes from definitionTitle[position]
                // rather than the clicked string.
                showRadioPopup(RecordConfig.definition, mBitrate, ll_definition, new OnItemClickListener<String>() {
                    @Override
                    public Boolean onClick(int position, String s) {
                        mBitrate = position;
                        mIv_definition.setImageResource(RecordConfig.definitionResid[position]);
                        mTv_definition.setText(RecordConfig.definitionTitle[position]);
                        SPUtil.get().setBitrate(position);
                        return null;
                    }
                });
            }
        });
        //点击帧率
        LinearLayout ll_fps = findViewById(R.id.ll_fps);
        mIv_fps = findViewById(R.id.iv_fps);
        ll_fps.setOnTouchListener(new OnPressListener(mIv_fps, R.drawable.circle_red_press_bg,
                R.drawable.circle_red_bg));
        mTv_fps = findViewById(R.id.tv_fps);
        ll_fps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern for frame rate: the index is saved and indexes fpsResid and
                // fpsTitle.
                showRadioPopup(RecordConfig.fps, mFps, ll_fps, new OnItemClickListener<String>() {
                    @Override
                    public Boolean onClick(int position, String s) {
                        mFps = position;
                        mIv_fps.setImageResource(RecordConfig.fpsResid[position]);
                        mTv_fps.setText(RecordConfig.fpsTitle[position]);
                        SPUtil.get().setFps(position);
                        return null;
                    }


                });
            }
        });
        //点击设置
        View ll_setting = findViewById(R.id.ll_setting);
        ll_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings changed in SettingActivity are read back by onResume through
                // resumeRecordConfig.
                startActivity(new Intent(getContext(), SettingActivity.class));
            }
        });
        View iv_setting = findViewById(R.id.iv_setting);
        ll_setting.setOnTouchListener(new OnPressListener(iv_setting, R.drawable.circle_red_press_bg,
                R.drawable.circle_red_bg));

    }

    /**
     * Opens a RadioPopup anchored to the clicked row without a shadow, with index preselected. The
     * listener receives the chosen position and its string.
     */
    private void showRadioPopup(String[] list, int index, View view, OnItemClickListener<String> listener) {
        RadioPopup radioPopup = new RadioPopup(getContext());
        radioPopup.setList(list);
        radioPopup.setCurrentIndex(index);
        radioPopup.setOnItemClickListener(listener);
        new XPopup.Builder(getContext())
                .hasShadowBg(false)
                .atView(view).asCustom(radioPopup).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the settings on every resume, because SettingActivity and the permission state
        // may have changed them while the fragment was away.
        resumeRecordConfig();
    }

    /**
     * 回显配置数据
     */
    private void resumeRecordConfig() {
        // Refreshes the fields from SPUtil, then redraws every settings view from them. Each index
        // is used directly as an array subscript, so a stored index outside its RecordConfig array
        // would throw here.
        initVideoDefaultParameter();
        int direction = SPUtil.get().getOrientation();
        mIv_direction.setImageResource(direction == 0 ? R.mipmap.scr_shu : R.mipmap.scr_heng);
        mTv_direction.setText(direction == 0 ? "竖屏" : "横屏");
        if (mAudio) {
            mIv_audio.setImageResource(R.mipmap.mic_on);
            mIv_audio.setBackgroundResource(R.drawable.circle_red_bg);
            mTv_auido.setText("开启");
            mLl_audio.setOnTouchListener(new OnPressListener(mIv_audio, R.drawable.circle_red_press_bg,
                    R.drawable.circle_red_bg));
        } else {
            mIv_audio.setImageResource(R.mipmap.mic_off);
            mIv_audio.setBackgroundResource(R.drawable.circle_gray_bg);
            mTv_auido.setText("关闭");
            mLl_audio.setOnTouchListener(new OnPressListener(mIv_audio, R.drawable.circle_gray1_bg,
                    R.drawable.circle_gray_bg));
        }

        // For example, with overlay permission missing, mCountdown is 0. The icon and label then
        // show the first entry, the background is gray, and time is RecordConfig.times[0].
        mIv_time.setImageResource(RecordConfig.timeResId[mCountdown]);
        mTv_time.setText(RecordConfig.time[mCountdown]);
        if (mCountdown == 0) {
            mIv_time.setBackgroundResource(R.drawable.circle_gray_bg);
        } else {
            mIv_time.setBackgroundResource(R.drawable.circle_red_bg);
        }
        // time is recomputed here so the delay always matches the permission-adjusted mCountdown.
        time = RecordConfig.times[mCountdown];
        mIv_resolution.setImageResource(RecordConfig.resolutionResId[mResolution]);
        mTv_resolution.setText(RecordConfig.resolution[mResolution]);
        mIv_definition.setImageResource(RecordConfig.definitionResid[mBitrate]);
        mTv_definition.setText(RecordConfig.definitionTitle[mBitrate]);
        mIv_fps.setImageResource(RecordConfig.fpsResid[mFps]);
        mTv_fps.setText(RecordConfig.fpsTitle[mFps]);
    }

    /**
     * 初始化控件、参数
     */
    private void initRecord() {
        mTv_start_record = findViewById(R.id.tv_start_record);
        mIv_record = findViewById(R.id.iv_record);
        mIv_record.setOnTouchListener(new OnPressListener(mIv_record, R.drawable.home_record_press_bg,
                R.drawable.home_record_bg));
        // Taps on the record icon and record broadcasts both go through mOnClickRecordListener.
        mIv_record.setOnClickListener(mOnClickRecordListener);
        mTextView = findViewById(R.id.tv_sd);
        // setSAvailableSize is called only here, so the free-space text reflects the value at view
        // creation.
        setSAvailableSize();
    }

    /**
     * 设置存储卡可用空间大小
     */
    private void setSAvailableSize() {
        // Puts the free storage size reported by FileUtil in front of "可用".
        String content = String.format("%s 可用", FileUtil.getAvailableSdSize() + "");
        mTextView.setText(content);
    }


    /**
     * Toggles recording. When the service reports running it stops. Otherwise, with audio enabled,
     * it first asks for RECORD_AUDIO on the top activity, then either requests a MediaProjection,
     * whose result returns through onActivityResult, or starts capturing with the existing one.
     * Broadcasts call onClick(null), and v is never read.
     */
    public View.OnClickListener mOnClickRecordListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (recordService != null && recordService.isRunning()) {
                stopRecord();
            } else {

                if (SPUtil.get().getAudio()) {
                    mRxPermissions = new RxPermissions((FragmentActivity) ActivityCollector.getTopActivity());
                    try {
                        mRxPermissions
                                .requestEach(Manifest.permission.RECORD_AUDIO)
                                .subscribe(new Consumer<Permission>() {
                                    @Override
                                    public void accept(Permission permission) throws Exception {
                                        // A denied audio permission ends the flow silently, and
                                        // nothing is recorded.
                                        if (permission.granted) {
                                            if (!RecordManage.getInstance().checkMediaProjection()) {
                                                // requestPermissions opens PermissionActivity only
                                                // on one device model. The projection request is
                                                // made with REQUEST_MEDIA_PROJECTION so
                                                // startScreenCapture can tell it apart from a
                                                // screenshot request.
                                                requestPermissions();
                                                RecordManage.getInstance().requestMediaProjection(HomeFragment.this, RecordManage.REQUEST_MEDIA_PROJECTION);
                                            } else {
                                                startCapturing();
                                            }
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        Log.e(TAG, "onClick: " + e.getMessage().toString());
                    }
                } else if (!RecordManage.getInstance().checkMediaProjection()) {
                    requestPermissions();
                    RecordManage.getInstance().requestMediaProjection(HomeFragment.this, RecordManage.REQUEST_MEDIA_PROJECTION);
                } else {
                    startCapturing();
                }
            }
        }
    };

    /**
     * 初始化 展开布局
     */
    private void measureView() {
        // Measures the single visible menu row once, before its first draw. The listener removes
        // itself immediately, so later layout changes do not re-measure.
        mLL_menu1 = findViewById(R.id.LL_menu1);
        mLL_menu1.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mLL_menu1.getViewTreeObserver().removeOnPreDrawListener(this);
                mMenuHeight1 = mLL_menu1.getHeight();
                mMenuHeight = mMenuHeight1 * 2;
                // Returning true lets the pending draw go ahead.
                return true;
            }
        });
    }

    private void findViews() {
        mTv_cache = findViewById(R.id.tv_cache);

        // Shows the directory that RecordManage reports for saved recordings.
        mTv_cache.setText("存储路径: " + RecordManage.getInstance().getsaveDirectory());

        View fragmentHome_question = findViewById(R.id.iv_question);
        fragmentHome_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help page opens only after IuleCache holds a config response. Before that,
                // the click does nothing.
                if (IuleCache.getInstance().getConfigResponse() != null)
                    startActivity(new Intent(getActivity(), CommonWebViewActivity.class)
                            .putExtra("title", "常见问题")
                            .putExtra("url", IuleCache.getInstance().getConfigResponse().value.questionCenter)
                    );
            }
        });
    }

    private void initMenu() {
        mLL_menu = findViewById(R.id.LL_menu);
        mLl_unfold = findViewById(R.id.ll_unfold);
        // The tag holds the expanded flag as a Boolean and starts false, so the initial press
        // backgrounds are the gray pair.
        mLl_unfold.setTag(false);
        mIv_unfold = findViewById(R.id.iv_unfold);
        mTv_unfold = findViewById(R.id.tv_unfold);
        boolean expand = (boolean) mLl_unfold.getTag();
        mLl_unfold.setOnTouchListener(new OnPressListener(mIv_unfold,
                expand ? R.drawable.circle_red_press_bg : R.drawable.circle_gray1_bg,
                expand ? R.drawable.circle_red_bg : R.drawable.circle_gray_bg));
        mLl_unfold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断之前的状态
                Boolean expand = (boolean) mLl_unfold.getTag();
                //设置相反的状态
                expand = !expand;
                mLl_unfold.setTag(expand);
                openMenu(expand);
                mLl_unfold.setOnTouchListener(new OnPressListener(mIv_unfold,
                        expand ? R.drawable.circle_red_press_bg : R.drawable.circle_gray1_bg,
                        expand ? R.drawable.circle_red_bg : R.drawable.circle_gray_bg));
            }
        });
    }

    /**
     * 打开展开布局
     *
     * @param expand
     */
    private void openMenu(Boolean expand) {
        // Animates LL_menu's layout height between the one-row and two-row heights over 200 ms
        // with an accelerating curve. The icon, background and label switch at once to match the
        // new state.
        int fromHeight, toHeight;
        if (expand) {
            fromHeight = mMenuHeight1;
            toHeight = mMenuHeight;
            mIv_unfold.setImageResource(R.mipmap.collapse);
            mIv_unfold.setBackgroundResource(R.drawable.circle_red_bg);
            mTv_unfold.setText("收起更多");
        } else {
            fromHeight = mMenuHeight;
            toHeight = mMenuHeight1;
            mIv_unfold.setImageResource(R.mipmap.unfold);
            mTv_unfold.setText("展开更多");
            mIv_unfold.setBackgroundResource(R.drawable.circle_gray_bg);
        }
        ValueAnimator valueAnimator = ValueAnimator.ofInt(fromHeight, toHeight);
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        valueAnimator.setDuration(200);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = mLL_menu.getLayoutParams();
                // Writing params.height and setting the params again on each frame is what resizes
                // the menu.
                params.height = (int) animation.getAnimatedValue();
                mLL_menu.setLayoutParams(params);
            }
        });
        valueAnimator.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of both the recording and screenshot projection requests arrive here and are
        // told apart by request code.
        startScreenCapture(requestCode, resultCode, data);
    }

    /**
     * 请求权限
     */
    private void requestPermissions() {
        // Acts only when Build.MODEL equals one specific model string. On every other device this
        // method does nothing.
        if ("OPPO R9s".equals(Build.MODEL)) {
            startActivity(new Intent(getActivity(), PermissionActivity.class));
        }
    }


    /**
     * 处理录屏、截屏授权结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    private void startScreenCapture(int requestCode, int resultCode, Intent data) {
        // Stores the returned intent in RecordManage and builds a projection from it. If no
        // projection comes back, the flow ends. Otherwise the recording request continues with
        // startCapturing, and the screenshot request starts ScreenshotsService instead.
        if (requestCode == RecordManage.REQUEST_MEDIA_PROJECTION) {
            RecordManage.getInstance().setMediaProjectionIntent(data);
            MediaProjection mediaProjection = RecordManage.getInstance().getMediaProjection();
            if (mediaProjection == null) return;
            recordService.setMediaProject(mediaProjection);
            startCapturing();
        } else if (requestCode == RecordManage.REQUEST_SCREEN) {
            RecordManage.getInstance().setMediaProjectionIntent(data);
            MediaProjection mediaProjection = RecordManage.getInstance().getMediaProjection();
            if (mediaProjection == null) return;
            recordService.setMediaProject(mediaProjection);
            //截屏
            startScreenshotsService();
        }
    }

    /**
     * Set once the overlay permission is granted through startCapturing's own request. Later
     * starts then skip the permission check entirely.
     */
    private boolean isCheckFloat = false;

    public void startCapturing() {
        // interval is true while a countdown runs, so repeated taps during the countdown are
        // ignored.
        if (interval) {
            return;
        }
        if (!isCheckFloat) {
            if (!PermissionUtil.hasPermission(getContext())) {
                ((BaseActivity) getActivity()).request(getContext(), new PermissionListener() {
                    @Override
                    public void onSuccess() {
                        // resumeRecordConfig runs before record() because the countdown was forced
                        // to 0 while the permission was missing. Re-reading restores the saved
                        // delay.
                        isCheckFloat = true;
                        resumeRecordConfig();
                        record();
                    }

                    @Override
                    public void onFail() {
                        new CountDownTimer(1000, 1000) {

                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {

                                // After one second the permission is checked again. Only if it is
                                // now granted does recording proceed; otherwise a toast warns and
                                // nothing is recorded.
                                if (PermissionUtil.hasPermission(App.getContext())) {//进行录制
                                    //录制
                                    onSuccess();
                                } else {
                                    ToastUtil.makeText(getContext(), "悬浮窗权限未开启，录制功能可能无法正常使用").show();
                                }
                            }
                        }.start();
                    }
                });
            } else {
                record();
            }
        } else {
            record();
        }
    }

    /**
     * Starts recording, either at once or after the countdown. Before that it asks the top
     * BaseActivity to close and then possibly show a third-party ad.
     */
    private void record() {
        Activity topActivity = ActivityCollector.getTopActivity();
        if (topActivity != null) {//录制前展示三方广告
            if (topActivity instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) topActivity;
                baseActivity.closeThreeTriggerAd();
                // isSkip alternates the ad check. With isSkip true and threeTriggerAd returning
                // false, this call only clears isSkip and returns. The next call skips the check
                // (and threeTriggerAd is not even called), sets isSkip back to true and records. A
                // true result from threeTriggerAd records on the first call.
                if (isSkip && !baseActivity.threeTriggerAd()) {
                    isSkip = false;//返回第二次点击录制按钮事跳过
                    return;
                }
            }
        }
        isSkip = true;
        // No delay: recording starts and the user is sent home right away.
        if (time <= 0) {
            startRecord();
            toHome();
        } else {
            if (mDisposable == null) {
                // Emits 0, 1, 2 and so on, one per second, and completes after time/1000 + 1
                // items. For example, time 3000 gives four ticks showing 3, 2, 1, 0, and recording
                // starts about four seconds after the countdown begins.
                Observable.interval(1, TimeUnit.SECONDS).take((time / 1000) + 1)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Long>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                // The user is sent home as soon as the countdown begins, not when
                                // recording starts. interval blocks new starts until it ends.
                                mDisposable = d;
                                toHome();
                                interval = true;
                            }

                            @Override
                            public void onNext(@NonNull Long aLong) {
                                // Shows the remaining seconds in a floating toast, counting down
                                // from time/1000.
                                ToastCountDown.floatToast(App.getContext(), time / 1000 - aLong);
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                // Clears the disposable and the interval flag so a later record()
                                // can start a new countdown.
                                if (mDisposable != null) {
                                    mDisposable.dispose();
                                    mDisposable = null;
                                }
                                interval = false;
                            }

                            @Override
                            public void onComplete() {
                                // Removes the floating countdown toast before recording starts,
                                // then clears the countdown state.
                                ToastCountDown.floatToastCancel();
                                startRecord();
                                interval = false;
                                if (mDisposable != null) {
                                    mDisposable.dispose();
                                    mDisposable = null;
                                }

                            }
                        });
            }
        }
    }


    /**
     * Does nothing while the service is unbound. The button, notification and window updates
     * happen later, in the service's onStop callback.
     */
    private void stopRecord() {
        if (recordService != null) {
            recordService.stopRecord();
        }
    }

    /**
     * Returns the UI to idle. The notification shows the start icon with "录制" if notifications are
     * on, the floating window is shown in its not-recording state, and the record button shows
     * start with its tag set to false.
     */
    public void stopViewUpdate() {
        if (mRecordNotification != null && SPUtil.get().getNotification()) {
            mRecordNotification.setImage(R.mipmap.start_red_notification);
            mRecordNotification.setText("录制");
            mRecordNotification.send();
        }
        App.get().getFloatRecord().setRecord(false);
        App.get().getFloatRecord().show();
        mIv_record.setImageResource(R.mipmap.start);
        mIv_record.setTag(false);
    }

    public void startViewUpdate() {
        // The floating window is hidden during recording only when the hide-float setting is on.
        // It is still marked as recording either way.
        if (SPUtil.get().getRecordHideFloat()) {
            App.get().getFloatRecord().hide();
        }
        App.get().getFloatRecord().setRecord(true);
        // The notification switches to the stop icon and "停止" only if it exists and notifications
        // are enabled.
        if (mRecordNotification != null && SPUtil.get().getNotification()) {
            mRecordNotification.setImage(R.mipmap.stop_red_notification);
            mRecordNotification.setText("停止");
            mRecordNotification.send();
        }
        mIv_record.setTag(true);
        mIv_record.setImageResource(R.mipmap.stop);
    }

    private void startRecord() {
        if (recordService != null) {
            // The current projection is handed to the service on every start, so a projection
            // renewed through onActivityResult is always used.
            MediaProjection mediaProjection = RecordManage.getInstance().getMediaProjection();
            recordService.setMediaProject(mediaProjection);
            recordService.startRecord();
        }
    }

    private boolean sensor = false;
    private boolean fragmentState = true;

    /**
     * 开始录制后跳转到桌面
     */
    private void toHome() {
        // When the go-back setting is on, fires an ACTION_MAIN intent with CATEGORY_HOME, which
        // opens the launcher.
        if (SPUtil.get().getGoBack()) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Undoes onViewCreated in turn: it unbinds the service, stops the shake sensor, detaches
        // the phone listener with LISTEN_NONE, disposes any countdown so onComplete never fires
        // afterwards, cancels the notification and unregisters the receiver.
        getActivity().unbindService(connection);
        unregister();
        if (mIulePhoneCallListener != null) {
            ((TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE)).listen(mIulePhoneCallListener, PhoneStateListener.LISTEN_NONE);
        }
        if (mDisposable != null) {
            mDisposable.dispose();
            mDisposable = null;
        }
        if (mRecordNotification != null) {
            mRecordNotification.cancel();
        }
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    protected int getLayoutId() {
        // The layout with every view id looked up by findViewById in this class.
        return R.layout.fragment_home;
    }


    /**
     * 截屏
     */
    private void startScreenshotsService() {
        // Passes the projection to ScreenshotsService through a static setter before starting the
        // service. If there is no projection, the service is started without one.
        MediaProjection mediaProjection = RecordManage.getInstance().getMediaProjection();
        if (mediaProjection != null)
            ScreenshotsService.setMediaProjection(mediaProjection);
        getContext().startService(new Intent(getContext(), ScreenshotsService.class));

    }

    /**
     * The boxed flags are only compared and assigned, and they start as true and false.
     */
    private Boolean isSkip = true;//返回第二次点击录制按钮事跳过
    private Boolean interval = false;//是否延时录制中

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder is cast to RecordService.RecordBinder, which gives direct access to the
            // service object in this process.
            RecordService.RecordBinder recordBinder = (RecordService.RecordBinder) iBinder;
            recordService = recordBinder.getRecordService();
            // The callback below is how RecordService reports start, progress, stop and errors
            // back to this fragment.
            recordService.setCallback(new RecordService.Callback() {
                @Override
                public void onRecording(long time) {
                    // time arrives in milliseconds. The label gets seconds formatted by DateUtil,
                    // and the floating window gets the raw milliseconds.
                    mTv_start_record.setText(DateUtil.dateTransformTommss(time / 1000));
                    App.get().getFloatRecord().setRecordTime(time);
                }

                @Override
                public void onStop(String path) {
                    // Runs on the UI thread. It resets the views, asks the top activity for a
                    // score popup, restores the button label and posts a VideoUpdateBean with the
                    // saved path on EventBus for any subscriber.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopViewUpdate();
                            Activity topActivity = ActivityCollector.getTopActivity();
                            if (topActivity != null) {
                                ((BaseActivity) topActivity).showScorePopup();
                            }
                            mTv_start_record.setText("开始录制");
                            VideoUpdateBean videoUpdateBean = new VideoUpdateBean();
                            videoUpdateBean.videoPath = path;
                            EventBus.getDefault().post(videoUpdateBean);
                            // When the activityAount counter is 0, the completion popup cannot be
                            // shown now. Without overlay permission it is queued for onStart. With
                            // permission, a FloatRecordComplete window is created unless one named
                            // "FloatRecordComplete" already exists, and its toFront callback
                            // queues the popup.
                            if (CheckActivityLifecycleCallbacks.activityAount == 0) {
                                if (!PermissionUtil.hasPermission(getContext())) {
                                    BasePopupView basePopupView = new XPopup.Builder(getContext())
                                            .dismissOnBackPressed(false)
                                            .dismissOnTouchOutside(false)
                                            .asCustom(new RecordCompletePopup(getContext(), path))
                                            ;
                                    mPopupViews.add(basePopupView);
                                } else {
                                    if (FloatWindow.get("FloatRecordComplete") == null) {
                                        mFloatRecordComplete = new FloatRecordComplete(getActivity().getApplicationContext());
                                        mFloatRecordComplete.setMoveTaskToFront(new FloatRecordComplete.OnMoveTaskToFront() {
                                            @Override
                                            public void toFront() {
                                                BasePopupView basePopupView = new XPopup.Builder(getContext())
                                                        .dismissOnBackPressed(false)
                                                        .dismissOnTouchOutside(false)
                                                        .asCustom(new RecordCompletePopup(getContext(), path));
                                                mPopupViews.add(basePopupView);
                                            }
                                        });
                                        mFloatRecordComplete.setPath(path);
                                        mFloatRecordComplete.show();
                                    }
                                }
                            } else {
                                // With a nonzero counter, the completion popup is shown at once
                                // over the top activity. Back and outside touches do not dismiss
                                // it.
                                new XPopup.Builder(getContext())
                                        .dismissOnBackPressed(false)
                                        .dismissOnTouchOutside(false)
                                        .asCustom(new RecordCompletePopup(ActivityCollector.getTopActivity(), path))
                                        .show();
                            }
                        }
                    });

                }

                @Override
                public void onStart() {
                    Log.i(TAG, "onStart: ");
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startViewUpdate();
                            // Resets the timer label to 00:00 when the service reports that
                            // recording began.
                            mTv_start_record.setText("00:00");
                        }
                    });
                }

                @Override
                public void onError(String msg) {
                    // msg is not shown or logged. The UI simply returns to idle.
                    Log.i(TAG, "onError: ");
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopViewUpdate();
                        }
                    });
                }
            });
        }

        // recordService is not cleared here, so it keeps referring to the last bound service.
        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    /**
     * 广播接收者
     */
    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Each action registered in registerReceiver has one branch below, and an unknown
            // action does nothing.
            String action = intent.getAction();
            if ("broadcast_record".equals(action)) {
                //录制广播
                MediaProjection mediaProjection = RecordManage.getInstance().getMediaProjection();
                // Collapses the status bar first, since the request can come from the
                // notification.
                NotificationUtil.getInstance().collapseStatusBar(App.getContext());
                // With a projection, the broadcast acts like a tap on the record button. Without
                // one, the tap waits until the app is in the foreground so the projection request
                // can be shown.
                if (mediaProjection != null) {
                    mOnClickRecordListener.onClick(null);
                } else {
                    if (DeviceInfoUtil.getInstance().isRunningForeground(context)) {
                        mOnClickRecordListener.onClick(null);
                    } else {
                        //记录顶部app
                        DeviceInfoUtil.getInstance().setTopApp(getActivity().getApplicationContext());
                        // Polls about every 100 ms for up to one second. The first foreground
                        // check that succeeds cancels the timer and taps. Otherwise onFinish taps
                        // anyway after one second.
                        CountDownTimer countDownTimer = new CountDownTimer(1000, 100) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                if (DeviceInfoUtil.getInstance().isRunningForeground(context)) {
                                    cancel();
                                    mOnClickRecordListener.onClick(null);
                                }
                            }

                            @Override
                            public void onFinish() {
                                mOnClickRecordListener.onClick(null);
                            }
                        }.start();

                    }
                }
            } else if ("broadcast_screenshot".equals(action)) {
                MediaProjection mediaProjection = RecordManage.getInstance().getMediaProjection();
                NotificationUtil.getInstance().collapseStatusBar(App.getContext());
                // With a projection, any existing screenshot thumbnail window is destroyed before
                // the new capture starts.
                if (mediaProjection != null) {
                    FloatWindow.destroy("FloatScreenshots");
                    startScreenshotsService();
                } else {
                    if (!DeviceInfoUtil.getInstance().isRunningForeground(context)) {
                        DeviceInfoUtil.getInstance().setTopApp(getActivity().getApplicationContext());
                    }
                    if (mediaProjection != null) {
                        //截屏
                        startScreenshotsService();
                    } else {
                        // The screenshot projection is requested with REQUEST_SCREEN, so
                        // onActivityResult starts ScreenshotsService rather than recording.
                        RecordManage.getInstance().requestMediaProjection(HomeFragment.this, RecordManage.REQUEST_SCREEN);
                    }
                }
            } else if (ScreenshotsService.BROADCAST_SCREENSHOTS.equals(action)) {
                //截图完成
                String bitmapUrl = intent.getStringExtra(ScreenshotsService.URL_BITMAP);
                // The thumbnail window opens only for a non-empty path with the thumbnail setting
                // on. The saved-path toast is shown in every case.
                if (!TextUtils.isEmpty(bitmapUrl) && SPUtil.get().getScrshotOpenThumbnail()) {
                    FloatScreenshots floatScreenshots = new FloatScreenshots(getActivity().getApplicationContext(), bitmapUrl);
                    floatScreenshots.show();
                }
                ToastUtil.makeText(getActivity(), "截图成功保存至:" + bitmapUrl).show();

            } else if (FloatRecord.FLOAT_RECORD.equals(action)) {
                // Same flow as broadcast_record, without collapsing the status bar.
                if (RecordManage.getInstance().getMediaProjection() != null) {
                    mOnClickRecordListener.onClick(null);
                } else {
                    if (!DeviceInfoUtil.getInstance().isRunningForeground(context)) {
                        //记录顶部app
                        DeviceInfoUtil.getInstance().setTopApp(getActivity().getApplicationContext());
                        CountDownTimer countDownTimer = new CountDownTimer(1000, 100) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                if (DeviceInfoUtil.getInstance().isRunningForeground(context)) {
                                    cancel();
                                    mOnClickRecordListener.onClick(null);
                                }
                            }

                            @Override
                            public void onFinish() {
                                mOnClickRecordListener.onClick(null);
                            }
                        }.start();
                    } else {
                        mOnClickRecordListener.onClick(null);
                    }
                }
            } else if ("broadcast_close".equals(action)) {
                mRecordNotification.cancel();
            } else if (FloatRecordComplete.RECORD_COMPLETE_POPUP_OPEN_VIDEO.equals(action)) {
                //打开视频
                if (!DeviceInfoUtil.getInstance().isRunningForeground(context)) {
                    //记录顶部app
                    DeviceInfoUtil.getInstance().setTopApp(getActivity().getApplicationContext());
                }
                // Opens the finished video in IulePlayerActivity, passing along the video_url
                // extra.
                String videoUrl = intent.getStringExtra("video_url");
                Intent openvideoIntent = new Intent(getContext(), IulePlayerActivity.class);
                openvideoIntent.putExtra("video_url", videoUrl);
                startActivity(openvideoIntent);
            } else if (FloatRecordComplete.RECORD_COMPLETE_POPUP_SHARE.equals(action)) {
                //分享视频

                if (!DeviceInfoUtil.getInstance().isRunningForeground(context)) {
                    //记录顶部app
                    DeviceInfoUtil.getInstance().setTopApp(getActivity().getApplicationContext());
                }

                String videoUrl = intent.getStringExtra("video_url");
                Uri uri = FileUtil.getUri(videoUrl, getContext());
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setType("video/*");
                Intent chooser = Intent.createChooser(shareIntent, "分享");
                getContext().startActivity(chooser);
            } else if ("float_screenshots_share".equals(action)) {
                //分享截屏的图片
                if (!DeviceInfoUtil.getInstance().isRunningForeground(context)) {
                    //记录顶部app
                    DeviceInfoUtil.getInstance().setTopApp(getActivity().getApplicationContext());
                }

                String imageUrl = intent.getStringExtra("image_url");
                Uri uri = FileUtil.getUri(imageUrl, getContext());
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setType("image/*");
                Intent chooser = Intent.createChooser(shareIntent, "分享");
                getContext().startActivity(chooser);
                ToastUtil.makeText(getContext(), "截屏已保存，请到相册查看").show();
            } else if (FloatRecord.FLOAT_HOME.equals(action)) {
                if (!DeviceInfoUtil.getInstance().isRunningForeground(context)) {
                    //记录顶部app
                    DeviceInfoUtil.getInstance().setTopApp(getActivity().getApplicationContext());
                }
                // Opens HomeActivity unless it is already the top activity. Nothing happens when
                // no activity is tracked.
                Activity activity = ActivityCollector.getTopActivity();
                if (activity != null) {
                    if (!(activity instanceof HomeActivity)) {
                        activity.startActivity(new Intent(activity, HomeActivity.class));
                    }
                }

            } else if (FloatRecord.FLOAT_SETTING.equals(action)) {
                if (!DeviceInfoUtil.getInstance().isRunningForeground(context)) {
                    //记录顶部app
                    DeviceInfoUtil.getInstance().setTopApp(getActivity().getApplicationContext());
                }
                // Same pattern for SettingActivity: it is opened only when it is not already on
                // top.
                Activity activity = ActivityCollector.getTopActivity();
                if (activity != null) {
                    if (!(activity instanceof SettingActivity)) {
                        activity.startActivity(new Intent(activity, SettingActivity.class));
                    }
                }
            }
        }
    };
}
