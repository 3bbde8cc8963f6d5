/*
 * Drives a first launch through the permission guide into Home. It checks that the login token the
 * fake server issued is stored and is later sent with a statistics event, then relaunches to
 * confirm the guide is skipped.
 */
package com.dalvanix;

import android.app.Activity;

import com.dalvanix.screen.R;
import com.dalvanix.screen.ui.HomeActivity;
import com.dalvanix.screen.ui.PermissionGuideActivity;
import com.dalvanix.screen.uitl.SPUtil;

import org.junit.Test;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LaunchTest extends AppTestBase {

    @Test
    public void firstStartGoesToGuideThenHomeWithTokenSaved() {
        Activity splash = AppHost.launch();
        Activity guide = AppHost.next(10_000);
        assertTrue(guide instanceof PermissionGuideActivity);
        // login ran: the token is stored and the server issued it
        assertEquals(server.tokens().get(0), SPUtil.get().getToken());

        // Granting the guide's permissions up front lets the ticked enter button go on to Home
        // instead of stopping at a permission request.
        org.robolectric.Shadows.shadowOf(app).grantPermissions(AppHost.GUIDE_PERMISSIONS);
        guide.findViewById(R.id.iv_checkbox).performClick();
        guide.findViewById(R.id.tv_enter).performClick();
        Activity home = AppHost.next(10_000);
        assertTrue(home instanceof HomeActivity);
        assertTrue(SPUtil.get().getFirstStart());
        // later requests carry the token: a setting change reported to the server
        home.findViewById(R.id.ll_direction).performClick();
        // Polls in 10 ms steps, for at most 5 s of app time, until the server has received an
        // event.
        for (int i = 0; i < 500 && server.events().isEmpty(); i++) {
            AppHost.run(10);
        }
        assertEquals("orientation", server.events().get(0).get("eventId"));
        assertEquals(server.tokens().get(0), server.events().get(0).get("token"));

        // With the first-start flag now set, a second launch lands on Home.
        AppHost.launch();
        assertTrue(AppHost.next(10_000) instanceof HomeActivity);
    }
}
