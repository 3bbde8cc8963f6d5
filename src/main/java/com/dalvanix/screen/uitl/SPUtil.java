/*
 * Singleton wrapper over one SharedPStore holding recording settings, flags, the login token and
 * counters. init must run before any getter or setter, because every accessor reads the static
 * store. Most setters report the change to the server through statisticsRequset before writing
 * locally. Those that pick from a RecordConfig table store the index but report the table entry.
 */
package com.dalvanix.screen.uitl;

import android.content.Context;
import android.os.Build;

import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.utils.SharedPStore;
import com.dalvanix.screen.api.Api;
import com.dalvanix.screen.api.IuleSubscriber;
import com.dalvanix.screen.bean.request.StatisticsRequset;
import com.dalvanix.screen.config.RecordConfig;

public class SPUtil {
    private static final SPUtil ourInstance = new SPUtil();
    private static SharedPStore sharedPStore;

    public static SPUtil init(Context context) {
        // Only the first call creates the store; a context passed to a later call is ignored.
        if (sharedPStore == null)
            sharedPStore = new SharedPStore(context, null);
        return ourInstance;
    }

    public static SPUtil get() {
        return ourInstance;
    }

    public int getResolution() {
        return sharedPStore.getInt("resolution", RecordConfig.resolutionDefault);
    }

    public void setResolution(int resolution) {
        // The index is stored, but the reported value is RecordConfig.resolution at that index,
        // and an index outside the table throws before anything is stored. setBitrate, setFps and
        // setCountdown follow the same pattern with their own tables.
        statisticsRequset("resolution", RecordConfig.resolution[resolution]+"");
        sharedPStore.putInt("resolution", resolution);
    }

    public int getBitrate() {
        return sharedPStore.getInt("bitrate", RecordConfig.definitionDefault);
    }

    public void setBitrate(int bitrate) {
        statisticsRequset("bitrate", RecordConfig.definition[bitrate]+"");
        sharedPStore.putInt("bitrate", bitrate);
    }

    public int getFps() {
        return sharedPStore.getInt("fps", RecordConfig.fpsDefault);
    }

    public void setFps(int fps) {
        statisticsRequset("fps", RecordConfig.fps[fps]+"");
        sharedPStore.putInt("fps", fps);
    }

    public int getOrientation() {
        return sharedPStore.getInt("orientation", RecordConfig.orientationDeault);
    }

    public void setOrientation(int orientation) {
        // Unlike the table-backed settings, orientation is reported as the raw number.
        statisticsRequset("orientation", orientation+"");
        sharedPStore.putInt("orientation", orientation);
    }

    public Boolean getAudio() {
        return sharedPStore.getBoolean("audio", RecordConfig.audioDeault);
    }

    public void setAudio(boolean audio) {
        statisticsRequset("audio", audio+"");
        sharedPStore.putBoolean("audio", audio);
    }

    public Boolean getScore() {
        return sharedPStore.getBoolean("score", false);
    }

    public void setScore(boolean score) {
        // Score, first start, token, record count, inspire, interstitial counts and last record
        // time are all written without a statistics report.
        sharedPStore.putBoolean("score", score);
    }


    public int getCountdown() {
        return sharedPStore.getInt("countdown", RecordConfig.countdownDefault);
    }

    public void setCountdown(int countdown) {
        statisticsRequset("countdown",RecordConfig.times[countdown]+"");
        sharedPStore.putInt("countdown", countdown);
    }

    public boolean getGoBack() {
        String brand = Build.BRAND;
        // On devices whose brand is exactly "OPPO" or "vivo" this returns false whatever was
        // stored; the match is case-sensitive.
        if ("OPPO".equals(brand) || "vivo".equals(brand)) {
            return false;
        }
        return sharedPStore.getBoolean("go_back", RecordConfig.go_back);
    }

    public void setGoBack(boolean bool) {
        statisticsRequset("go_back",bool+"");
        sharedPStore.putBoolean("go_back", bool);
    }

    public boolean getPhone() {
        // Stored under the "open" key, which setPhone also writes.
        return sharedPStore.getBoolean("open", false);
    }

    public void setPhone(boolean bool) {
        statisticsRequset("open",bool+"");
        sharedPStore.putBoolean("open", bool);
    }


    public boolean getShake() {
        // Reads the "chack" key, the same one setShack writes.
        return sharedPStore.getBoolean("chack", false);
    }

    public void setShack(boolean bool) {
        statisticsRequset("chack",bool+"");
        sharedPStore.putBoolean("chack", bool);
    }


    public void setFirstStart(boolean bool) {
        sharedPStore.putBoolean("firstStart", bool);
    }

    public boolean getFirstStart() {
        return sharedPStore.getBoolean("firstStart", false);
    }

    public void setToKen(String token) {
        sharedPStore.putString("token", token);
    }

    public String getToken() {
        // Null until setToKen stores a value; the web bridge passes this to trusted pages only.
        return sharedPStore.getString("token", null);
    }

    public void setNotification(boolean bool) {
        statisticsRequset("notification",bool+"");
        sharedPStore.putBoolean("notification", bool);
    }

    public boolean getNotification() {
        boolean defValue=true;
        String brand = Build.BRAND;
        // Here the brand only changes the default (false on OPPO or vivo, true elsewhere), and a
        // stored value wins on any brand.
        if ("OPPO".equals(brand) || "vivo".equals(brand)) {
            defValue=false;
        }
        return sharedPStore.getBoolean("notification", defValue);
    }

    public boolean getRecordHideFloat() {
        return sharedPStore.getBoolean("recordHideFloat", false);
    }

    public void setRecordHideFloat(boolean bool) {
        statisticsRequset("recordHideFloat",bool+"");
        sharedPStore.putBoolean("recordHideFloat", bool);
    }

    public void setStartAppOpenFloat(boolean bool) {
        statisticsRequset("startAppOpenFloat",bool+"");
        sharedPStore.putBoolean("startAppOpenFloat", bool);
    }

    public boolean getStartAppOpenFloat() {
        return sharedPStore.getBoolean("startAppOpenFloat", true);
    }


    public boolean getScrshotOpenThumbnail() {
        return sharedPStore.getBoolean("scrshotOpenThumbnail", true);
    }

    public void setScrshotOpenThumbnail(boolean bool) {
        statisticsRequset("scrshotOpenThumbnail",bool+"");
        sharedPStore.putBoolean("scrshotOpenThumbnail", bool);
    }

    public int getRecordCount() {
        return sharedPStore.getInt("recordCount", 0);
    }

    public void setRecordCount(int count) {
        sharedPStore.putInt("recordCount", count);
    }

    public void setInspire(String inspire) {
        sharedPStore.putString("inspire", inspire);
    }

    public String getInspire() {
        return sharedPStore.getString("inspire", "19700000");
    }

    public void setInterstitialCount(String tag,int count) {
        // The caller's tag is the key itself, so a tag equal to another key here, such as "fps",
        // would overwrite that setting.
        sharedPStore.putInt(tag,count );
    }

    public int getInterstitialCount(String tag) {
        return sharedPStore.getInt(tag, 0);
    }

    public void setLastRecordTime(String time) {
        sharedPStore.putString("lastRecordTime", time);
    }

    public String getLastRecordTime() {
        return sharedPStore.getString("lastRecordTime", "19700000");
    }

    /*********************************记录行为反馈给后台统计***********************************/

    public void statisticsRequset(String option,String behavior){
        // Wraps the option name and its new value as text into one request for the dataStatistics
        // endpoint.
        statisticsRequset(new StatisticsRequset(option, behavior));
    }

    public void statisticsRequset(StatisticsRequset requset){
       // onSuccess ignores the response and onFailed returns false; nothing from the request feeds
       // back into the stored setting.
       Api.getInstance().getApiService().dataStatistics(requset).compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<Object>() {

                    @Override
                    public void onSuccess(Object dataBean) {
                    }

                    @Override
                    public boolean onFailed(Throwable ex) {
                        return false;
                    }
                });
    }

}
