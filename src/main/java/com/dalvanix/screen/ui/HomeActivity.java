/*
 * Sets up the main screen: it shares the media projection manager through RecordManage and fills
 * the RecordConfig resolution presets from the screen size. It then binds a two-page ViewPager
 * (HomeFragment, then VideoFragment) to two bottom tabs. When the stored first-start flag is
 * false, it sets the flag and may show an OPPO or vivo permission guide popup. onResume acts on
 * two static flags and clears each one after use. Back sends the user to the launcher home screen,
 * and the activity is not finished.
 */
package com.dalvanix.screen.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalvanix.common.utils.DeviceInfoUtil;
import com.dalvanix.common.utils.ToastUtil;
import com.dalvanix.score.ScoreTAG;
import com.dalvanix.screen.App;
import com.dalvanix.screen.R;
import com.dalvanix.screen.base.BaseActivity;
import com.dalvanix.screen.config.RecordConfig;
import com.dalvanix.screen.service.RecordManage;
import com.dalvanix.screen.ui.home.fragment.HomeFragment;
import com.dalvanix.screen.ui.manage.VideoFragment;
import com.dalvanix.screen.ui.popup.OPPOPermissionGuidePopup;
import com.dalvanix.screen.ui.popup.VivoPermissionGuidePopup;
import com.dalvanix.screen.uitl.CheckActivityLifecycleCallbacks;
import com.dalvanix.screen.uitl.SPUtil;
import com.lxj.xpopup.XPopup;
import com.yhao.floatwindow.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity{
    private static final String TAG = "HomeActivity";

    private MediaProjectionManager mediaProjectionManager;

    private ViewPager mViewPager;
    private ImageView mIv_record, mIv_manage;
    private TextView mTv_record, mTv_manage;

    private List<Fragment> mFragments = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getFloatRecord is called only when PermissionUtil reports the permission as held;
        // otherwise it is skipped for this launch.
        if(PermissionUtil.hasPermission(this))
            App.get().getFloatRecord();
        mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        RecordManage.getInstance().setMediaProjectionManager(mediaProjectionManager);
        sizeTransition();
        findViews();
        initViewPager();
        bindClick();
        // SplashActivity.loadSplashAd sends users to PermissionGuideActivity while this flag is
        // false. Setting it here makes later launches go to the splash ad. Brand matching uses
        // exact, case-sensitive strings, so the popups appear at most once.
        if(!SPUtil.get().getFirstStart()) {
            SPUtil.get().setFirstStart(true);
            String brand = Build.BRAND;
            if("OPPO".equals(brand))
                new XPopup.Builder(this)
                        .asCustom(new OPPOPermissionGuidePopup(this))
                        .show();
            if("vivo".equals(brand))
                new XPopup.Builder(this)
                        .asCustom(new VivoPermissionGuidePopup(this))
                        .show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared right after triggerAd, so each time it is set produces one call,
        // even across repeated resumes.
        if(CheckActivityLifecycleCallbacks.ad) {
            triggerAd();
            CheckActivityLifecycleCallbacks.ad = false;
        }
        // The thank-you toast shows once per set of ScoreTAG.market, because the flag is reset
        // before the toast.
        if(ScoreTAG.market) {
            ScoreTAG.market = false;
            ToastUtil.makeText(this, "感谢您的评价").show();
        }
    }

    /**
     * The page indices 0 and 1 match the order in which initViewPager adds the fragments. Each tab
     * also sets both icons and both text colours, so exactly one tab looks selected after a click.
     */
    private void bindClick() {
        findViewById(R.id.ll_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(0);
                mIv_record.setImageResource(R.mipmap.rec_selected);
                mIv_manage.setImageResource(R.mipmap.manage_default);
                mTv_record.setTextColor(Color.parseColor("#ffff6772"));
                mTv_manage.setTextColor(Color.parseColor("#A2B3CB"));
            }
        });
        findViewById(R.id.ll_manage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(1);
                mIv_record.setImageResource(R.mipmap.rec_default);
                mIv_manage.setImageResource(R.mipmap.manage_selected);
                mTv_record.setTextColor(Color.parseColor("#A2B3CB"));
                mTv_manage.setTextColor(Color.parseColor("#ffff6772"));
            }
        });
    }

    /**
     * The tier is chosen by width alone. Example: 1080x2340 gives x=1080, which is not above 1080,
     * so the 1080P tier applies, with widths 1080/720/360 and heights 2340/1560/780.
     */
    private void sizeTransition() {
        DeviceInfoUtil deviceInfoUtil = DeviceInfoUtil.getInstance();
        Point point = deviceInfoUtil.getResolution(this);
        int x = point.x;
        int y = point.y;
        if(x > 1080) {
            transition1440P(x, y);
        } else if(x > 720) {
            transition1080P(x, y);
        } else {
            transition720P(x, y);
        }

    }

    /**
     * The four arrays are index-aligned, so entry i of resolution, icon, width and height describe
     * one preset. Integer division runs before the multiply, so for 1440x3120 the widths are
     * 1440/1080/720/360 and the heights 3120/2340/1560/780.
     */
    private void transition1440P(int x, int y) {
        RecordConfig.resolution = new String[]{"1440P", "1080P", "720P", "360P"};
        RecordConfig.resolutionResId = new int[]{R.mipmap.fhd, R.mipmap.fhd, R.mipmap.hd, R.mipmap.vga};
        RecordConfig.resolutionWidth = new int[]{
                transitionSize(x),
                transitionSize(x / 4 * 3),
                transitionSize(x / 4 * 2),
                transitionSize(x / 4)
        };
        RecordConfig.resolutionHeight = new int[]{
                transitionSize(y),
                transitionSize(y / 4 * 3),
                transitionSize(y / 4 * 2),
                transitionSize(y / 4)
        };
    }

    private void transition1080P(int x, int y) {
        RecordConfig.resolution = new String[]{"1080P", "720P", "360P"};
        RecordConfig.resolutionResId = new int[]{R.mipmap.fhd, R.mipmap.hd, R.mipmap.vga};
        RecordConfig.resolutionWidth = new int[]{
                transitionSize(x),
                transitionSize(x / 3 * 2),
                transitionSize(x / 3)
        };
        RecordConfig.resolutionHeight = new int[]{
                transitionSize(y),
                transitionSize(y / 3 * 2),
                transitionSize(y / 3)
        };
    }

    /**
     * For 719x1280 the widths are 718 and 358 (719/2=359, then rounded down to even), and the
     * heights are 1280 and 640.
     */
    private void transition720P(int x, int y) {
        RecordConfig.resolution = new String[]{"720P", "360P"};
        RecordConfig.resolutionResId = new int[]{R.mipmap.hd,  R.mipmap.vga};
        RecordConfig.resolutionWidth = new int[]{
                transitionSize(x),
                transitionSize(x / 2)
        };
        RecordConfig.resolutionHeight = new int[]{
                transitionSize(y),
                transitionSize(y / 2)
        };
    }

    /**
     * Rounds an odd positive size down to even, so 1079 becomes 1078 and even values pass through
     * unchanged. A negative odd value has remainder -1 and is left as is.
     */
    private int transitionSize(int size) {
        if(size %2 == 1)
            --size;
        return size;
    }

    /**
     * The fragments are added before the adapter is set, because getCount and getItem read
     * mFragments directly. A limit of 2 keeps both pages alive when switching.
     */
    private void initViewPager() {
        mFragments.add(new HomeFragment());
        mFragments.add(new VideoFragment());
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(new HomePagerAdapter(getSupportFragmentManager()));
    }

    private void findViews() {
        mViewPager = findViewById(R.id.viewPager);
        mIv_record = findViewById(R.id.iv_record);
        mTv_record = findViewById(R.id.tv_record);
        mIv_manage = findViewById(R.id.iv_manage);
        mTv_manage = findViewById(R.id.tv_manage);
    }

    /**
     * Serves the fragments straight from the shared mFragments list, so its count and its order
     * are whatever initViewPager put there.
     */
    private class HomePagerAdapter extends FragmentPagerAdapter {

        public HomePagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

    }


    /**
     * super is not called, so the activity is not finished. The CATEGORY_HOME intent only moves
     * the user to the launcher and leaves this task in the background.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy: ");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }
}
