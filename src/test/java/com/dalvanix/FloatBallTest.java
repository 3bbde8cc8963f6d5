/*
 * Tests the floating record ball shown over other apps. showHome opens HomeActivity with overlay
 * permission granted and takes the ball from App. tapBall clicks the ball and waits for a side
 * menu window, and drag feeds a down, move, move, up sequence to the ball's window. The tests
 * check the ball's x after it docks, which menu opens on which side, what each menu button starts,
 * and how a menu and the close target end. AppTestBase destroys every float window after each
 * test.
 */
package com.dalvanix;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalvanix.screen.App;
import com.dalvanix.screen.R;
import com.dalvanix.screen.ui.HomeActivity;
import com.dalvanix.screen.ui.home.activity.SettingActivity;
import com.dalvanix.screen.uitl.SPUtil;
import com.dalvanix.screen.window.BaseFloat;
import com.dalvanix.screen.window.FloatRecordSwitch;
import com.dalvanix.screen.window.menu.FloatRecordControl;
import com.dalvanix.screen.window.menu.RecordControl;
import com.yhao.floatwindow.FloatWindow;
import com.yhao.floatwindow.IFloatWindow;
import com.yhao.floatwindow.ViewStateListenerAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowSettings;

import java.util.Arrays;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FloatBallTest extends AppTestBase {

    /**
     * Set by showHome, which each test calls first.
     */
    private FloatRecordControl ball;
    /**
     * Screen width in pixels; the docked x positions are computed from it.
     */
    private int width;

    @Test
    public void ballDocksAndItsMenuButtonsReachHome() {
        // With audio on, the record button is expected to request RECORD_AUDIO.
        SPUtil.get().setAudio(true);
        Activity home = showHome();
        assertTrue(ball.getView().isAttachedToWindow());
        // Just after showing, the ball sits fully on screen against the right edge.
        assertEquals(width - ball.getMeasuredWidth(), ball.getBuild().getX());
        AppHost.run(3100);
        // After 3.1 s idle it slides half off the edge and fades to half alpha; for example, with
        // width 1080 and a 150 px ball, x goes from 930 to 1005.
        assertEquals(width - ball.getMeasuredWidth() / 2, ball.getBuild().getX());
        assertEquals(0.5f, ball.getView().getAlpha(), 0);

        View menu = tapBall("FloatRecordRightMenu");
        // The ball is detached while its menu is open.
        assertFalse(ball.getView().isAttachedToWindow());
        menu.findViewById(R.id.iv_setting).performClick();
        AppHost.run(400);
        Intent setting = shadowOf(app).getNextStartedActivity();
        // The settings button starts SettingActivity from the application, closes the menu, and
        // puts the ball back fully on screen.
        assertEquals(SettingActivity.class.getName(), setting.getComponent().getClassName());
        assertNull(FloatWindow.get("FloatRecordRightMenu"));
        assertTrue(ball.getView().isAttachedToWindow());
        assertEquals(width - ball.getMeasuredWidth(), ball.getBuild().getX());

        tapBall("FloatRecordRightMenu").findViewById(R.id.iv_scrshot).performClick();
        AppHost.run(400);
        // The screenshot button asks Home for the system's screen capture consent, started for a
        // result.
        Intent consent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertTrue(consent.filterEquals(((MediaProjectionManager) app.getSystemService(MediaProjectionManager.class))
                .createScreenCaptureIntent()));

        tapBall("FloatRecordRightMenu").findViewById(R.id.iv_record).performClick();
        AppHost.run(400);
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO),
                Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions));

        // With SettingActivity in front, the home button must start HomeActivity again.
        AppHost.show(setting);
        tapBall("FloatRecordRightMenu").findViewById(R.id.iv_home).performClick();
        AppHost.run(400);
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void draggedLeftItDocksThereItsMenuClosesThreeWaysAndTheTargetClosesIt() {
        showHome();
        // Moving the ball to x 0 at the same height puts it on the left, so it docks left and
        // opens the left menu.
        drag(0, ball.getBuild().getY());
        AppHost.run(3600);
        // Docked on the left, half the ball is off screen, at x = minus half its width.
        assertEquals(-ball.getMeasuredWidth() / 2, ball.getBuild().getX());

        tapBall("FloatRecordLeftMenu").findViewById(R.id.rl_close).performClick();
        AppHost.run(400);
        assertNull(FloatWindow.get("FloatRecordLeftMenu"));
        assertTrue(ball.getView().isAttachedToWindow());
        // Closing the menu returns the ball fully on screen at the left edge.
        assertEquals(0, ball.getBuild().getX());
        tapBall("FloatRecordLeftMenu");
        // A tap on the FloatBlackEdges overlay is the second way to close the menu.
        FloatWindow.get("FloatBlackEdges").getView().findViewById(R.id.view).performClick();
        AppHost.run(400);
        assertNull(FloatWindow.get("FloatRecordLeftMenu"));
        tapBall("FloatRecordLeftMenu");
        // The third way: the menu closes itself about three seconds after it opens.
        AppHost.run(3000);
        assertNull(FloatWindow.get("FloatRecordLeftMenu"));
        assertTrue(ball.getView().isAttachedToWindow());

        IFloatWindow target = FloatWindow.get(FloatRecordSwitch.TAG);
        // Dropping the ball on the FloatRecordSwitch target removes both the ball and the target
        // and shows a toast.
        drag(target.getX(), target.getY());
        assertFalse(ball.getView().isAttachedToWindow());
        assertFalse(target.getView().isAttachedToWindow());
        IFloatWindow toast = FloatWindow.get("FloatToast");
        assertEquals("关闭悬浮球", ((TextView) toast.getView().findViewById(R.id.float_toast_text)).getText().toString());
        // After that, a click on the ball's control opens no menu.
        ball.getView().findViewById(R.id.control).performClick();
        assertNull(FloatWindow.get("FloatRecordLeftMenu"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aClosingMenuIsNotClosedAgainByItsTimerOrTheOverlay() throws Exception {
        showHome();
        // Checks the right menu first, then the left one, which the drag at the end of the loop
        // sets up.
        for (String tag : new String[]{"FloatRecordRightMenu", "FloatRecordLeftMenu"}) {
            tapBall(tag);
            // Menu fields are named f plus the tag without its leading F, for example
            // fRecordRightMenu.
            BaseFloat<RecordControl> menu = (BaseFloat<RecordControl>) getField(ball, "f" + tag.substring(1));
            ViewStateListenerAdapter ballBack = menu.getT().viewStateListenerAdapter;
            int[] dismissed = {0};
            // Wraps the ball's dismiss callback to count the menu's dismissals while still passing
            // each one on.
            menu.getT().viewStateListenerAdapter = new ViewStateListenerAdapter() {
                @Override
                public void onDismiss() {
                    dismissed[0]++;
                    ballBack.onDismiss();
                }
            };
            menu.findViewById(R.id.rl_close).performClick();
            CountDownTimer timer = (CountDownTimer) getField(menu, "countDownTimer");
            // The timer is cancelled so it cannot fire again later; calling onFinish by hand makes
            // its end fall while the menu is closing.
            timer.cancel();
            timer.onFinish(); // its 3 s are up while it closes
            FloatWindow.get("FloatBlackEdges").getView().findViewById(R.id.view).performClick();
            AppHost.run(400);
            // Close button, timer and overlay all fired during one close, yet the menu was
            // dismissed only once.
            assertEquals(tag, 1, dismissed[0]);
            assertNull(FloatWindow.get(tag));
            // Moves the ball to the left edge so the next tapBall opens the left menu.
            drag(0, ball.getBuild().getY());
            AppHost.run(600);
        }
    }

    private Activity showHome() {
        ShadowSettings.setCanDrawOverlays(true);
        Activity home = AppHost.show(new Intent(app, HomeActivity.class));
        ball = App.get().getFloatRecord();
        width = app.getResources().getDisplayMetrics().widthPixels;
        return home;
    }

    /** Taps the ball and waits for the menu's icons to fly out; returns the menu's view. */
    private View tapBall(String menuTag) {
        ball.getView().findViewById(R.id.control).performClick();
        IFloatWindow menu = FloatWindow.get(menuTag);
        assertNotNull(menuTag, menu);
        AppHost.run(500);
        return menu.getView();
    }

    /** Drags the ball by its window so that the window lands at x, y, then lifts the finger. */
    private void drag(int x, int y) {
        // Touch events go to the ball view's parent, the float window's root view, not to the ball
        // view itself.
        View window = (View) ball.getView().getParent();
        float dx = x - ball.getBuild().getX();
        float dy = y - ball.getBuild().getY();
        long t = SystemClock.uptimeMillis();
        touch(window, t, MotionEvent.ACTION_DOWN, 0, 0);
        // Positions are relative to the down point at (0, 0), so ending at (dx, dy) moves the
        // window by exactly that offset.
        touch(window, t, MotionEvent.ACTION_MOVE, dx / 2, dy / 2);
        touch(window, t, MotionEvent.ACTION_MOVE, dx, dy);
        touch(window, t, MotionEvent.ACTION_UP, dx, dy);
    }

    private static void touch(View window, long downTime, int action, float x, float y) {
        // Every event of one gesture shares the same downTime; the event is recycled after
        // dispatch, since obtain takes it from a pool.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        window.dispatchTouchEvent(event);
        event.recycle();
    }
}
