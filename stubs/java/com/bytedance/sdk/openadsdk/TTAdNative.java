// Stand-in for the Pangle ad SDK's ad loader (com.bytedance.sdk.openadsdk, not served by the registry).
// Loads answer later on the main looper, like a network SDK, with plain placeholder ads. The code ids the
// service knows, each with its kind (splash, interstitial, reward, express, banner), are listed in the
// class-path file openadsdk/ad_units.properties; a load for a code id not listed for its kind gets onError.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class TTAdNative {
    /**
     * Error code of a load whose code id the service does not know for that kind of ad.
     */
    public static final int ERROR_CODE_ID = 40006;
    /**
     * Interaction type the placeholder ads report: a click opens nothing.
     */
    static final int INTERACTION_TYPE = -1;

    private static Properties sAdUnits;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    TTAdNative(Context context) {
        mContext = context;
    }

    /**
     * onTimeout fires when the ad could not be handed over within timeout ms of the call (the main
     * looper was busy that long).
     */
    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeout) {
        long start = SystemClock.uptimeMillis();
        mHandler.post(() -> {
            if (!isKnown(slot, "splash")) {
                listener.onError(ERROR_CODE_ID, errorMessage(slot));
                return;
            }
            TTSplashAd ad = new TTSplashAd(mContext);
            if (SystemClock.uptimeMillis() - start > timeout) {
                listener.onTimeout();
            } else {
                listener.onSplashAdLoad(ad);
            }
        });
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpressAds(slot, "banner", listener);
    }

    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpressAds(slot, "express", listener);
    }

    public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpressAds(slot, "interstitial", listener);
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        mHandler.post(() -> {
            if (!isKnown(slot, "reward")) {
                listener.onError(ERROR_CODE_ID, errorMessage(slot));
                return;
            }
            listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot));
            // The placeholder has no video to download, so it is cached as soon as it is loaded.
            listener.onRewardVideoCached();
        });
    }

    /**
     * Answers with the slot's ad count (at least one) of placeholder ads.
     */
    private void loadExpressAds(AdSlot slot, String kind, NativeExpressAdListener listener) {
        mHandler.post(() -> {
            if (!isKnown(slot, kind)) {
                listener.onError(ERROR_CODE_ID, errorMessage(slot));
                return;
            }
            List<TTNativeExpressAd> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, slot.getAdCount()); i++) {
                ads.add(new TTNativeExpressAd(mContext, slot, kind.equals("interstitial")));
            }
            listener.onNativeExpressAdLoad(ads);
        });
    }

    private static String errorMessage(AdSlot slot) {
        return "代码位不存在或类型不符: " + slot.getCodeId();
    }

    private static synchronized boolean isKnown(AdSlot slot, String kind) {
        if (sAdUnits == null) {
            sAdUnits = new Properties();
            try (InputStream in = TTAdNative.class.getClassLoader().getResourceAsStream("openadsdk/ad_units.properties")) {
                sAdUnits.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return slot.getCodeId() != null && kind.equals(sAdUnits.getProperty(slot.getCodeId()));
    }

    /**
     * A plain coloured view labelled "广告"; corner, when given, sits at its top right.
     */
    static FrameLayout placeholderView(Context context, int color, View corner) {
        FrameLayout view = new FrameLayout(context);
        view.setBackgroundColor(color);
        TextView label = new TextView(context);
        label.setText("广告");
        label.setTextColor(Color.WHITE);
        view.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        if (corner != null) {
            view.addView(corner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        return view;
    }

    static TextView cornerText(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setPadding(24, 16, 24, 16);
        return view;
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }
}
