/*
 * Notification with home, screenshot, record and quit buttons. Home opens HomeActivity; the other
 * three send broadcasts with the actions broadcast_screenshot, broadcast_record and
 * broadcast_close for a registered receiver to handle.
 */
package com.dalvanix.screen.ui.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.dalvanix.screen.R;
import com.dalvanix.screen.ui.HomeActivity;

public class RecordNotification extends BaseNotification {


    public RecordNotification(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.notification_record;
    }


    @Override
    protected void onViewCreate(RemoteViews remoteViews) {
        Intent intent = new Intent(getContext(), HomeActivity.class);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent for the same HomeActivity
        // intent.
        remoteViews.setOnClickPendingIntent(R.id.ll_home, PendingIntent.getActivity(getContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));//home
        // The three broadcasts share request code 0 but differ by action, so each gets its own
        // PendingIntent.
        remoteViews.setOnClickPendingIntent(R.id.ll_screenshot, PendingIntent.getBroadcast(getContext(), 0, new Intent("broadcast_screenshot"), PendingIntent.FLAG_UPDATE_CURRENT));//截图
        remoteViews.setOnClickPendingIntent(R.id.ll_record, PendingIntent.getBroadcast(getContext(), 0, new Intent("broadcast_record"), PendingIntent.FLAG_UPDATE_CURRENT));//录制
        remoteViews.setOnClickPendingIntent(R.id.ll_quit, PendingIntent.getBroadcast(getContext(), 0, new Intent("broadcast_close"), PendingIntent.FLAG_UPDATE_CURRENT));//退出
    }


    public void setImage(int imageId) {
        getRemoteViews().setImageViewResource(R.id.iv_record, imageId);
    }

    /**
     * Changes only the record label's text in the RemoteViews built by the base constructor.
     */
    public void setText(String text) {
        if (getRemoteViews() != null)
            getRemoteViews().setTextViewText(R.id.tv_record, text);
    }
}
