/*
 * Shows and edits recording preferences. Each row reads its value from the SPUtil store when it is
 * bound, and each popup choice, toggle or switch change is written straight back through SPUtil's
 * setters, so the store holds the state rather than the activity. onCreate looks up views, binds
 * handlers and fills in the static info rows, then hides the go-back row on two device brands.
 * Battery-optimization exemption is requested through a system screen launched with request code
 * 666 and rechecked in onActivityResult. The help, feedback, privacy and agreement rows open a web
 * view whose URLs come from the cached config response.
 */
package com.dalvanix.screen.ui.home.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvanix.common.base.adapter.OnItemClickListener;
import com.dalvanix.common.utils.DeviceInfoUtil;
import com.dalvanix.common.utils.FileUtil;
import com.dalvanix.common.utils.IntentUtil;
import com.dalvanix.common.utils.ToastUtil;
import com.dalvanix.screen.R;
import com.dalvanix.screen.api.IuleCache;
import com.dalvanix.screen.base.BaseActivity;
import com.dalvanix.screen.config.RecordConfig;
import com.dalvanix.screen.service.RecordManage;
import com.dalvanix.screen.ui.popup.RadioPopup;
import com.dalvanix.screen.ui.webview.CommonWebViewActivity;
import com.dalvanix.screen.uitl.SPUtil;
import com.dalvanix.screen.view.OnSeriesClickListener;
import com.dalvanix.screen.view.SwitchView;
import com.jaeger.library.StatusBarUtil;
import com.lxj.xpopup.XPopup;
import com.yhao.floatwindow.FloatActivity;
import com.yhao.floatwindow.PermissionListener;
import com.yhao.floatwindow.PermissionUtil;

import java.io.File;

public class SettingActivity extends BaseActivity {
    /**
     * Log tag for the notification switch's counter trace.
     */
    private static final String TAG = "SettingActivity";
    /**
     * Switches are looked up inside bindClicks, right before their listeners are attached, not in
     * findViews.
     */
    private SwitchView mSv_phone, mSv_audio, mSv_shake, mSv_notification, mSv_go_back, mSv_scrshot, mSv_record_hind_float, mSv_app_start_open_float;
    /**
     * mTv_time and mTv_setting_battery change at runtime; mTv_versions, mTv_save_path and
     * mTv_sd_size are filled once by initData.
     */
    private TextView mTv_resolution, mTv_bitrate, mTv_fps, mTv_orientation, mTv_time, mTv_versions, mTv_save_path, mTv_sd_size, mTv_setting_battery;
    private LinearLayout mLl_resolution, mLl_bitrate, mLl_fps, mLl_orientation, mLl_time;
    /**
     * Kept as plain View because only visibility or clicks are needed.
     */
    private View mIv_back, mLl_battery;


    @Override
    protected void setStatusBar() {
        // A white status bar with light mode keeps the status bar content readable on the white
        // header.
        StatusBarUtil.setColor(this, Color.parseColor("#ffffff"), 0);
        StatusBarUtil.setLightMode(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: bindClicks and initData dereference fields that findViews assigns, so
        // calling either first would throw a NullPointerException.
        super.onCreate(savedInstanceState);
        findViews();
        bindClicks();
        initData();


        // Build.BRAND is compared case-sensitively, so a brand string in another case does not
        // match.
        String brand = Build.BRAND;//手机厂商
        if ("OPPO".equals(brand)|| "vivo".equals(brand)){
            // The row stays in the layout for other brands; its switch is still bound in
            // bindClicks even when the row is hidden here.
            findViewById(R.id.ll_go_back).setVisibility(View.GONE);
        }
    }

    /**
     * Fills the info rows that never change while the screen is open, so it only needs to run once
     * after findViews.
     */
    private void initData(){

        // The available-size text from FileUtil gets a fixed "available" suffix appended.
        mTv_sd_size.setText(FileUtil.getAvailableSize()+"可用");
        mTv_save_path.setText(getSavingDir().getAbsolutePath());
        mTv_versions.setText("版本: 1.1.0");

    }

    public File getSavingDir() {
        // Delegates to the RecordManage singleton, so the path shown is whatever directory the
        // recorder currently reports.
        return RecordManage.getInstance().getsaveDirectory();
    }

    /**
     * Only the rows used before bindClicks runs are resolved here; the time row and the switches
     * are found inside bindClicks.
     */
    private void findViews() {
        mIv_back = findViewById(R.id.iv_back);
        mLl_battery = findViewById(R.id.ll_battery);
        mTv_setting_battery = findViewById(R.id.tv_setting_battery);
        mTv_save_path = findViewById(R.id.tv_save_path);
        mTv_sd_size = findViewById(R.id.tv_sd_size);

        mLl_resolution = findViewById(R.id.ll_resolution);
        mTv_resolution = findViewById(R.id.tv_resolution);

        mLl_bitrate = findViewById(R.id.ll_bitrate);
        mTv_bitrate = findViewById(R.id.tv_bitrate);

        mLl_fps = findViewById(R.id.ll_fps);
        mTv_fps = findViewById(R.id.tv_fps);

        mLl_orientation = findViewById(R.id.ll_orientation);
        mTv_orientation = findViewById(R.id.tv_orientation);

        mTv_versions = findViewById(R.id.tv_versions);
    }



    /**
     * Each row is initialised from SPUtil immediately before its listener is attached, so the
     * label shows the stored value from the start.
     */
    private void bindClicks() {
        mIv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // isIgnoringBatteryOptimizations exists only from API 23, hence the version guard before
        // calling it.
        if ( Build.VERSION.SDK_INT >= 23){
            if (pm.isIgnoringBatteryOptimizations(getPackageName())){
                // The label is restyled as "already set" at startup when the app is already
                // exempt; otherwise the layout's default look stays.
                mTv_setting_battery.setBackgroundColor(Color.parseColor("#00000000"));
                mTv_setting_battery.setTextColor(Color.parseColor("#ff8899a4"));
                mTv_setting_battery.setText("已设置");
            }
        }

        mLl_battery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On devices below API 23, tapping only shows a "not supported" toast and no
                // system screen is opened.
                if (Build.VERSION.SDK_INT >= 23){
                    ignoreBatteryOptimization();
                }else{
                    ToastUtil.makeText(getApplicationContext(),"该设备不支持").show();
                }

            }
        });

        // The stored value is an index into RecordConfig.resolution, so it must stay within that
        // array's bounds or this lookup throws.
        mTv_resolution.setText(RecordConfig.resolution[SPUtil.get().getResolution()]);
        mLl_resolution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRadioPopup(RecordConfig.resolution,SPUtil.get().getResolution(),mTv_resolution, new OnItemClickListener<String>() {
                    @Override
                    public Boolean onClick(int position, String t) {
                        mTv_resolution.setText(t);
                        // The position is stored, not the text, so the label is always re-derived
                        // from the array on the next open.
                        SPUtil.get().setResolution(position);
                        return null;
                    }
                });
            }
        });

        mTv_bitrate.setText(RecordConfig.definition[SPUtil.get().getBitrate()]);
        mLl_bitrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRadioPopup(RecordConfig.definition,SPUtil.get().getBitrate(),mTv_bitrate, new OnItemClickListener<String>() {
                    @Override
                    public Boolean onClick(int position, String t) {
                        // The label is read back from the array by position, giving the same text
                        // as the item string t.
                        mTv_bitrate.setText(RecordConfig.definition[position]);
                        SPUtil.get().setBitrate(position);
                        return null;
                    }
                });
            }
        });

        mTv_fps.setText(RecordConfig.fps[SPUtil.get().getFps()]);
        mLl_fps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRadioPopup(RecordConfig.fps,SPUtil.get().getFps(),mTv_fps, new OnItemClickListener<String>() {
                    @Override
                    public Boolean onClick(int position, String t) {
                        mTv_fps.setText(t);
                        SPUtil.get().setFps(position);
                        return null;
                    }
                });
            }
        });

        // Orientation is a 0/1 flag: 0 is shown as portrait, and any other value as landscape.
        mTv_orientation.setText(SPUtil.get().getOrientation() == 0?"竖屏":"横屏");
        mLl_orientation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int opt = SPUtil.get().getOrientation();
                // Tapping flips the flag without a popup: 0 becomes 1, and any non-zero value
                // becomes 0.
                SPUtil.get().setOrientation(opt==0?1:0);
                mTv_orientation.setText(SPUtil.get().getOrientation() == 0?"竖屏":"横屏");
            }
        });

        mSv_audio = findViewById(R.id.sv_audio);
        mSv_audio.open(SPUtil.get().getAudio());
        mSv_audio.setListener(new SwitchView.OnOpenListener() {
            @Override
            public void open(Boolean opt) {
                SPUtil.get().setAudio(opt);
            }
        });

        mLl_time = findViewById(R.id.ll_time);
        mTv_time = findViewById(R.id.tv_time);
        boolean hasPermission = PermissionUtil.hasPermission(this);
        // Without overlay permission the label shows entry 0 of RecordConfig.time, whatever
        // countdown is stored; the stored index itself is left unchanged.
        mTv_time.setText(RecordConfig.time[hasPermission?SPUtil.get().getCountdown():0]);
        mLl_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Choosing a countdown is gated on overlay permission. When it is missing,
                // FloatActivity asks for it, and the same popup opens only from onSuccess; onFail
                // shows a toast instead.
                if(!PermissionUtil.hasPermission(SettingActivity.this)){
                    FloatActivity.request(SettingActivity.this, new PermissionListener() {
                        @Override
                        public void onSuccess() {
                            showRadioPopup(RecordConfig.time,SPUtil.get().getCountdown(),mTv_time, new OnItemClickListener<String>() {
                                @Override
                                public Boolean onClick(int position, String t) {
                                    mTv_time.setText(t);
                                    SPUtil.get().setCountdown(position);
                                    return null;
                                }
                            });                        }

                        @Override
                        public void onFail() {
                            ToastUtil.makeText(SettingActivity.this,"请先开启悬浮窗权限").show();
                        }
                    });
                }else{
                    showRadioPopup(RecordConfig.time,SPUtil.get().getCountdown(),mTv_time, new OnItemClickListener<String>() {
                        @Override
                        public Boolean onClick(int position, String t) {
                            mTv_time.setText(t);
                            SPUtil.get().setCountdown(position);
                            return null;
                        }
                    });
                }

            }
        });

        mSv_go_back = findViewById(R.id.sv_go_back);
        mSv_go_back.open(SPUtil.get().getGoBack());
        mSv_go_back.setListener(new SwitchView.OnOpenListener() {
            @Override
            public void open(Boolean opt) {
                SPUtil.get().setGoBack(opt);
            }
        });

        mSv_phone = findViewById(R.id.sv_phone);
        mSv_phone.open(SPUtil.get().getPhone());
        mSv_phone.setListener(new SwitchView.OnOpenListener() {
            @Override
            public void open(Boolean opt) {
                SPUtil.get().setPhone(opt);
            }
        });

        mSv_shake = findViewById(R.id.sv_shake);
        mSv_shake.open(SPUtil.get().getShake());
        mSv_shake.setListener(new SwitchView.OnOpenListener() {
            @Override
            public void open(Boolean opt) {
                // The setter is called setShack; it stores the shake switch's value.
                SPUtil.get().setShack(opt);
            }
        });

        mSv_notification = findViewById(R.id.sv_notification);
        mSv_notification.setListener(new SwitchView.OnOpenListener() {
            // The counter lives in this anonymous listener, so it resets each time the activity is
            // created.
            int openCount = 0;
            @Override
            public void open(Boolean opt) {
                // Every call increments the counter, whether the switch is turned on or off.
                openCount++;
                Log.i(TAG, "open1: "+openCount);

                SPUtil.get().setNotification(opt);

                if(opt == true){
                    String brand = Build.BRAND;//手机厂商
                    if ("OPPO".equals(brand) || "vivo".equals(brand)){
                        // On the two matched brands, the system notification settings open only on
                        // the fourth or later call with opt true. For example, on, off, on, off,
                        // on gives count 5 on the last call, so the settings screen opens.
                        if (openCount > 3) {
                            new IntentUtil().openNotificationSetting(SettingActivity.this);
                        }
                    }
                }


            }
        });
        // Unlike the other switches, this one has its listener attached before the stored value is
        // applied.
        mSv_notification.open(SPUtil.get().getNotification());

        mSv_scrshot = findViewById(R.id.sv_scrshot);
        mSv_scrshot.open(SPUtil.get().getScrshotOpenThumbnail());
        mSv_scrshot.setListener(new SwitchView.OnOpenListener() {
            @Override
            public void open(Boolean opt) {
                SPUtil.get().setScrshotOpenThumbnail(opt);

            }
        });

        mSv_record_hind_float = findViewById(R.id.sv_record_hind_float);
        mSv_record_hind_float.open(SPUtil.get().getRecordHideFloat());
        mSv_record_hind_float.setListener(new SwitchView.OnOpenListener() {
            @Override
            public void open(Boolean opt) {
                SPUtil.get().setRecordHideFloat(opt);
            }
        });

        mSv_app_start_open_float = findViewById(R.id.sv_app_start_open_float);
        mSv_app_start_open_float.open(SPUtil.get().getStartAppOpenFloat());
        mSv_app_start_open_float.setListener(new SwitchView.OnOpenListener() {
            @Override
            public void open(Boolean opt) {
                SPUtil.get().setStartAppOpenFloat(opt);
            }
        });


        /**
         * 常见问题
         */
        findViewById(R.id.iv_question).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click does nothing while the cached config response is null; the same check
                // guards every web-view row below.
                if(IuleCache.getInstance().getConfigResponse()!=null){
                    startActivity(new Intent(SettingActivity.this, CommonWebViewActivity.class).putExtra("title","常见问题").putExtra("url",IuleCache.getInstance().getConfigResponse().value.questionCenter));
                }
            }
        });

        /**
         * 常见问题
         */
        findViewById(R.id.ll_question).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(IuleCache.getInstance().getConfigResponse()!=null){
                    // This row and the question icon above open the same page with the same title
                    // and URL field.
                    startActivity(new Intent(SettingActivity.this, CommonWebViewActivity.class).putExtra("title","常见问题").putExtra("url",IuleCache.getInstance().getConfigResponse().value.questionCenter));
                }
            }
        });

        /**
         * 意见反馈
         */
        findViewById(R.id.ll_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(IuleCache.getInstance().getConfigResponse()!=null){
                    // The feedback, privacy and agreement rows differ only in title and in which
                    // config URL field they pass.
                    startActivity(new Intent(SettingActivity.this, CommonWebViewActivity.class).putExtra("title","反馈").putExtra("url",IuleCache.getInstance().getConfigResponse().value.feedback));
                }
            }
        });

        /**
         * 隐私政策
         */
        findViewById(R.id.ll_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(IuleCache.getInstance().getConfigResponse()!=null){
                    startActivity(new Intent(SettingActivity.this, CommonWebViewActivity.class).putExtra("title","隐私政策").putExtra("url",IuleCache.getInstance().getConfigResponse().value.userPrivate));
                }
            }
        });

        /**
         * 用户协议
         */
        findViewById(R.id.ll_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(IuleCache.getInstance().getConfigResponse()!=null){
                    startActivity(new Intent(SettingActivity.this, CommonWebViewActivity.class).putExtra("title","用户协议").putExtra("url",IuleCache.getInstance().getConfigResponse().value.userProtocol));
                }
            }
        });
        /**
         * 版本信息
         */
        findViewById(R.id.ll_versions).setOnClickListener(new OnSeriesClickListener() {
            @Override
            public void click(View v) {
                // The toast shows the install channel with a version suffix, giving a quick way to
                // check the build from this screen.
                String channel = DeviceInfoUtil.getInstance().getChannel(getApplicationContext());
                ToastUtil.makeText(SettingActivity.this,channel+"_v1.1.0").show();
            }
        });


    }


    /**
     * Builds a RadioPopup with the option list and the preselected index, then shows it anchored
     * at atView without a shadow background. The caller's listener receives the chosen position
     * and text and must persist the choice itself.
     */
    private void showRadioPopup(String[] array, int currentIndex, View atView, OnItemClickListener<String> onItemClickListener){
        RadioPopup radioPopup = new RadioPopup(this);
        radioPopup.setList(array);
        radioPopup.setCurrentIndex(currentIndex);
        radioPopup.setOnItemClickListener(onItemClickListener);
        new XPopup.Builder(this)
                .hasShadowBg(false)
                .atView(atView)
                .asCustom(radioPopup)
                .show();
    }


    /**
     * 忽略电池优化
     */
    public boolean ignoreBatteryOptimization() {
        // Only ever called from the API 23+ branch of the battery row's click handler, so the API
        // 23 method below is available.
        try {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            // Returns true without any dialog when the app is already exempt. Otherwise it
            // launches the system request and returns false, because the user's answer only
            // arrives later in onActivityResult.
            boolean hasIgnored = powerManager.isIgnoringBatteryOptimizations(getPackageName());
            //  判断当前APP是否有加入电池优化的白名单，如果没有，弹出加入电池优化的白名单的设置对话框。
            if (!hasIgnored) {
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                // Request code 666 must match the check in onActivityResult, or the result is
                // never handled.
                startActivityForResult(intent,666);
            }
            return hasIgnored;
        } catch (Exception e) {
            // Any failure, such as no activity handling the intent, is logged and reported as not
            // exempt.
            Log.e("ex",e.getMessage());
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The state is rechecked rather than trusting resultCode, so the label reflects the actual
        // exemption whatever the system screen returned.
        if( Build.VERSION.SDK_INT >= 23) {
            // Only results for request code 666 are handled here; results for other request codes
            // pass through unchanged.
            if (requestCode == 666) {
                PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                boolean hasIgnored = pm.isIgnoringBatteryOptimizations(getPackageName());
                if (hasIgnored){
                    mTv_setting_battery.setBackgroundColor(Color.parseColor("#00000000"));
                    mTv_setting_battery.setTextColor(Color.parseColor("#ff8899a4"));
                    mTv_setting_battery.setText("已设置");
                }
                //上报“是否已将应用加入系统电池白名单”
                SPUtil.get().statisticsRequset("battery",hasIgnored+"");
            }
        }
    }
}
