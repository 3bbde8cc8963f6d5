/*
 * Checks the ongoing notification that Home posts, and each of its buttons. The buttons are
 * clicked on the view that notificationView inflates from the RemoteViews, fetched again before
 * every click so it reflects the latest update. The flags must make the notification non-clearable
 * and alert only once. Record asks for capture consent, the same button then stops, and its label
 * switches between 停止 and 录制. Screenshot then starts its service with the projection already held,
 * and quit removes the notification.
 */
package com.dalvanix.record;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dalvanix.screen.R;
import com.dalvanix.screen.service.ScreenshotsService;
import com.dalvanix.screen.ui.HomeActivity;
import com.dalvanix.screen.uitl.SPUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowSettings;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecordNotificationTest extends RecordBase {

    @Test
    public void notificationButtonsOpenHomeRecordScreenshotAndQuit() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        SPUtil.get().setCountdown(0);
        openHome(false);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(nm).getAllNotifications().get(0);
        // Without FLAG_NO_CLEAR the user could swipe the notification away.
        assertTrue((posted.flags & Notification.FLAG_NO_CLEAR) != 0);
        assertTrue("updates make no new sound", (posted.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0);
        // Cleared so that the next started activity is the one the home button starts.
        shadowOf(app).clearNextStartedActivities();

        notificationView().findViewById(R.id.ll_home).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());

        // record: the capture consent first, then recording; the same button stops
        notificationView().findViewById(R.id.ll_record).performClick();
        AppHost.run(100);
        // The consent request is answered to Home, the activity that launched it.
        allowCapture(home);
        AppHost.run(2500);
        assertTrue(service().isRunning());
        assertTrue(texts(notificationView()).contains("停止"));
        notificationView().findViewById(R.id.ll_record).performClick();
        // Stopping is given 500 ms before the service state and the label are checked.
        AppHost.run(500);
        assertFalse(service().isRunning());
        assertTrue(texts(notificationView()).contains("录制"));

        // screenshot: consent is held, so the screenshot service starts with the projection
        shadowOf(app).clearStartedServices();
        notificationView().findViewById(R.id.ll_screenshot).performClick();
        AppHost.run(100);
        assertEquals(ScreenshotsService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNotNull(ScreenshotsService.mMediaProjection);

        notificationView().findViewById(R.id.ll_quit).performClick();
        AppHost.run(100);
        // Quit cancels the notification, leaving none posted.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }
}
