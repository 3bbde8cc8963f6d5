/*
 * Builds one custom-layout notification in the constructor and posts or cancels it through the
 * system NotificationManager. The constructor calls the subclass hooks getLayoutId and
 * onViewCreate. On Android O and later it also calls channelId and channelName. All of these run
 * before the subclass constructor body, so these hooks must not rely on subclass fields. send
 * reuses the one Notification built there, and cancel removes it by id.
 */
package com.dalvanix.screen.ui.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.dalvanix.screen.R;
import com.dalvanix.screen.uitl.SPUtil;

public abstract class BaseNotification {
    /**
     * 返回通知的id
     */
    public int notifyId() {
        return 1;
    }


    /**
     * 返回通知的频道ID
     */
    public String channelId() {
        return defaultId;
    }

    /**
     * 返回通知的频道name
     */
    public String channelName() {
        return defaultName;
    }

    /**
     * 重载此方法返回 remoteViews 的布局id
     */
    public abstract int getLayoutId();


    private RemoteViews mView_custom;

    /**
     * Final Strings with constant initializers are compile-time constants, so channelId() and
     * channelName() return them even when called from the constructor before field initialization.
     */
    private final String defaultId = "default_id";
    private final String defaultName = "default_name";
    private final Notification mBuild;
    private final NotificationManager mNotificationManager;

    private Context mContext;

    NotificationChannel mChannel;

    public BaseNotification(Context context) {
        mContext = context;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mChannel = null;
        // Channels exist only from Android O; creating a channel whose id already exists does not
        // add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mChannel = new NotificationChannel(channelId(), channelName(), NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(mChannel);

        }

        // The RemoteViews must exist before onViewCreate, which receives it to attach click
        // actions.
        remoteViews();
        onViewCreate(mView_custom);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, defaultId);
        builder.setCustomContentView(mView_custom)
                .setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.mipmap.launcher);
        builder.setOnlyAlertOnce(true);//设置无提示音
        // Priority matters only below Android O, where no channel importance applies; N and later
        // get default, older versions max.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);//设置通知的优先级

        } else {
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
        }
        mBuild = builder.build();
        // When the setting is on, the user cannot clear the notification; the other flags stay.
        if (SPUtil.get().getNotification()) {
            mBuild.flags |= Notification.FLAG_NO_CLEAR;
        }
    }

    /*
     * 添加自定义notification配置参数的接口函数
     * */
    public NotificationCompat.Builder notificationConfig(NotificationCompat.Builder builder) {
        return builder;
    }

    protected abstract void onViewCreate(RemoteViews remoteViews);

    public Context getContext() {
        return mContext;
    }

    public RemoteViews getRemoteViews() {
        return mView_custom;
    }

    /**
     * 使用notifyId()返回的id展示通知。
     */
    public void send() {
        // Posts under notifyId(), which is 1 unless a subclass overrides it.
        int id = notifyId();
        send(id);
    }

    /**
     * 使用输入的id展示通知。
     *
     * @param id 通知的id。
     */
    public void send(int id) {

        // Posting again with an id already shown replaces that notification instead of adding
        // another.
        mNotificationManager.notify(id, mBuild);
    }

    private void remoteViews() {
        // The layout comes from the subclass and is resolved in this app's package.
        mView_custom = new RemoteViews(mContext.getPackageName(), getLayoutId());
    }

    /**
     * 取消此通知。
     */
    public void cancel() {
        int id = notifyId();
        // Cancels only the notifyId() id; a notification sent with send(int) needs cancel(int)
        // with that id.
        mNotificationManager.cancel(id);
    }

    /**
     * @param id 唯一id，两个通知如果是同一个id那么新消息会覆盖掉旧消息
     */
    public void cancel(int id) {
        mNotificationManager.cancel(id);
    }
}
